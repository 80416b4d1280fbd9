/*
 * Draws an animated pause panel with OpenGL. load sizes the panel drawable and centres it on the
 * Camera dimensions. draw advances AnimControl each frame and renders the panel during the IN,
 * WAIT and OUT steps. A touch release during WAIT starts OUT, and OUT reset back to NOTHING ends
 * the animation. load calls setBounds on panelDrawable directly, so that field must be assigned
 * first.
 */
package com.dalvetec.familyfridge;

import com.drabelio.custom.anim.AnimControl;
import com.drabelio.custom.anim.interpolators.AccelInterpolator;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.OvershootInterpolator;

import custom.utils.UsefulMethods;

import javax.microedition.khronos.opengles.GL10;

public class PauseView {

    private int panelX, panelY, resumeX, resumeY, w, h;
    private static final int WAIT_MAX = 80, IN_MAX = 10, OUT_MAX = 10;
    GLDrawable panelDrawable, resumeDrawable;
    private boolean resumePressed, down;
    private static final int NOTHING = 0, IN = 1, WAIT = 2, OUT = 3;
    AnimControl aControl = new AnimControl(30);
    Interpolator interIn = new OvershootInterpolator(1.1f);
    Interpolator interOut = new AccelInterpolator(2f).reverse();
    private final static int PANEL_W = 512, PANEL_H = 256;

    PauseView() {
    }

    public void load(GL10 gl) {
        w = Camera.w;
        h = Camera.h;
        // The panel takes half the screen height; its width comes from getAdjustedValue using the
        // 512x256 constants.
        int panelH = h / 2;
        int panelW = UsefulMethods.getAdjustedValue(PANEL_H, panelH, PANEL_W);
        panelX = w / 2;
        panelY = h / 2;
        panelDrawable.setBounds(panelX - panelW / 2, panelY - panelH / 2, panelX + panelW / 2, panelY + panelH / 2);
    }

    public void draw(GL10 gl) {
        aControl.next();
        float py = 1;
        // IN has no break and falls into the WAIT/OUT case, so the panel draws in all three steps;
        // NOTHING draws nothing.
        switch (aControl.step) {
            case IN:
                // Past IN_MAX frames the control is stepped on and frame is clamped to IN_MAX.
                if (aControl.frame > IN_MAX) {
                    aControl.step();
                    aControl.frame = IN_MAX;
                }
            case WAIT:
            case OUT:
                if (aControl.step == OUT) {
                    // Past OUT_MAX frames finish resets to NOTHING, but the panel is still drawn
                    // for this frame since the case is already running.
                    if (aControl.frame > OUT_MAX) {
                        finish();
                        aControl.frame = OUT_MAX;
                    }
                }
                gl.glPushMatrix();
                gl.glTranslatef(0, 1.0f - py, 0);
                if (panelDrawable != null) panelDrawable.draw(gl);
                gl.glPopMatrix();
            default:
                break;
        }
    }

    private void finish() {
        aControl.reset(NOTHING);
        destroyGraphics();
    }

    private void destroyGraphics() {
    }

    public void onDown(int x, int y) {
        down = true;
    }

    public void onMove(int x, int y) {
        down = true;
    }

    public void onUp() {
        down = false;
        // A release only acts during WAIT; releases during IN or OUT are ignored.
        if (aControl.step == WAIT) {
            animateOut();
            resumePressed = false;
        }
    }

    public void animateIn() {
        resumePressed = false;
        // Restarts the animation from IN whatever step it was in.
        aControl.reset(IN);
    }

    public void animateOut() {
        aControl.reset(OUT);
    }
}
