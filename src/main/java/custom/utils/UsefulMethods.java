/*
 * Returns a uniform random double within a range, and rescales a value proportionally between two
 * sizes.
 */
package custom.utils;

public class UsefulMethods {
	//basic math methods
	public static double rand(float min, float max){
		return min + Math.random() * (max - min);
	}

	public static int getAdjustedValue(int inputSize, int outputSize, int value){
		return (int)(outputSize * (float)value / inputSize);
	}
}
