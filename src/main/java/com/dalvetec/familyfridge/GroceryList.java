package com.dalvetec.familyfridge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import google.analytics.easytracker.TrackedActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroceryList extends TrackedActivity {
	
	private static final String TITLE = "GroceryList";
	/**
	 * The product search; the system property fridge.products points the app at another one.
	 */
	private static final String PRODUCTS = System.getProperty("fridge.products", "https://www.googleapis.com");
	
	/**
	 * Last note loaded or saved. It is null until load finds one or the first save creates one,
	 * and that decides whether save updates or creates.
	 */
	private Note note;
	/**
	 * Model behind the row views, locked by load, save, addItem and firstRun. Items are appended
	 * here while their views are inserted at index 0, so the two orders are reversed.
	 */
	private List<CheckedItem> todoList = new LinkedList<CheckedItem>();
	/**
	 * Note id cached in preferences as GROCERY_GUID; when it is null, load looks the note up with
	 * getTextNote instead.
	 */
	private String guid;
	/**
	 * Dirty flag set by adds, toggles, checkout and new-list actions and cleared after a write;
	 * the save action skips writing while it is false.
	 */
	private boolean changed;
	
	private ScrollView scroller;
	private LinearLayout list;
	private GroceryEditText edit;
	/**
	 * While true, save writes nothing and only clears NEW_GROCERY, so the next launch calls load
	 * instead of showing the instructions again.
	 */
	private boolean firstRun;
	
	private AdView adView;
	/**
	 * Scanned barcode contents, written in onActivityResult and read on getProductTask's
	 * background thread.
	 */
	private String upc;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grocery);
		
		adView = (AdView)this.findViewById(R.id.adView);
	    adView.loadAd(new AdRequest());
		
		scroller = (ScrollView)findViewById(R.id.list_scroll);
		list = (LinearLayout)findViewById(R.id.list_layout);
		edit = (GroceryEditText)findViewById(R.id.edit_list);
		// Enter on key down adds the typed text; returning true consumes the key so the edit box
		// does not also handle it.
		edit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_ENTER) {
					addButtonClick(v);
					handled = true;
				}
				return handled;
			}
		});
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap toggles the soft keyboard; getSystemService may return null, hence the
				// check.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm!=null) 
					imm.toggleSoftInput (0, 1);
			}
		});
		// Defaults to true, so a fresh install shows the instructions rather than fetching a note.
		firstRun = Preferences.prefs.getBoolean("NEW_GROCERY", true);
		if(firstRun)
			firstRun();
		else
			load();
	}
	
	protected synchronized void addItem(final CheckedItem checkedItem) {
		synchronized(todoList) {
			todoList.add(checkedItem);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			final GroceryItemView item = new GroceryItemView(GroceryList.this, checkedItem);
			item.setText(checkedItem.text);
			item.setPadding(10, 10, 10, 10);
			item.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
			// Tapping a row toggles its checked state and marks the list dirty, so the next save
			// writes the new state.
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changed = true;
					item.toggleChecked();
				}
			});
			list.addView(item, 0);
			edit.setText("");
		}
	}
	
	public synchronized void save() {
				
		Evernote.setSaveAction(new Evernote.SaveAction(){
			@Override
			public void save() {
				if(!firstRun) {
					if(changed) {
						Debugger.print("SAVING " + TITLE);
						synchronized(todoList) {
							Debugger.print("Saving");
							if(note!=null) {
								note.setContent(Evernote.prepCheckString(todoList));
								Evernote.updateNote(note, TITLE);
							} else {
								// note is replaced here, so later saves take the update branch.
								note = Evernote.saveText(Evernote.prepCheckString(todoList), "GroceryList", TITLE);
								Preferences.edit.putString("GROCERY_GUID", note.getGuid());
								Preferences.edit.commit();
							}
							Evernote.updateNews("GroceryList", Preferences.prefs.getString("MEMBER_NAME",null));
							changed = false;
						}
					}
				} else {
					Preferences.edit.putBoolean("NEW_GROCERY", false);
					Preferences.edit.commit();
				}
			}
		});
	}
	
	/**
	 * The lookup runs on a new thread, and the UI is touched only after that thread dismisses the
	 * progress dialog, whose listener builds the rows. The guid from preferences is tried first;
	 * without one, the note is found with getTextNote and its guid is cached. If no note comes
	 * back, the list stays empty.
	 */
	public synchronized void load() {
		synchronized (todoList) {
			final ProgressDialog progress = ProgressDialog.show(this, "", "Loading Grocery List...", false);
			progress.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					List<CheckedItem> checkedList = new LinkedList<CheckedItem>();
					if(note!=null)
						checkedList = Evernote.decodeCheckString(note.getContent());
					else 
						checkedList = new LinkedList<CheckedItem>();
						
					for(CheckedItem item : checkedList) {
						addItem(item);
					}
				}
			});
			progress.show();
			Runnable runner = new Runnable(){
				public void run() {

					// Reset before fetching, so a reload does not count as an edit.
					changed = false;
					guid = Preferences.prefs.getString("GROCERY_GUID", null);
					if(guid==null) {
						note = Evernote.getTextNote("GroceryList", TITLE);
						if(note!=null) {
							Preferences.edit.putString("GROCERY_GUID", note.getGuid());
							Preferences.edit.commit();
							Debugger.print("No prefs");
						}
					} else
						note = Evernote.getNote(guid, TITLE);
					// Dismissing here triggers the listener above; Dialog.dismiss posts to the UI
					// thread when it is called from another thread. It runs even when note is
					// null, so the spinner always closes.
					progress.dismiss();
				}
			};
			Thread thread = new Thread(runner);
			thread.start();
		}
	}
	
	/**
	 * Every pause registers the save action, so leaving the screen is the save point.
	 */
	public void onPause() {
		super.onPause();
		save();
	}
	
	/**
	 * Only the barcode scan request is handled. A cancelled scan or a null parse result does
	 * nothing; otherwise the code goes into upc and is looked up.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			// barcode scan request
			case IntentIntegrator.REQUEST_CODE:
				if (resultCode != RESULT_CANCELED) {
					IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
					if (scanResult != null) {
						upc = scanResult.getContents();
						new getProductTask().execute();
					}
				} 
				break;
		}
	}
	
	/**
	 * Marks the list dirty even for blank input. Whitespace-only text adds nothing, but non-blank
	 * text is stored untrimmed.
	 */
	public void addButtonClick(View v) {
		changed = true;
		if( edit.getText().toString().trim().compareTo("")!=0 )
			addItem(new CheckedItem( edit.getText().toString(), false ));
	}
	
	public void scanButtonClick(View v) {
		IntentIntegrator.initiateScan(this);
	}
	
	/**
	 * Asks first. On Yes it collects the checked rows into a separate list before removing any,
	 * because removing views while walking children by index would skip rows. The cast relies on
	 * every child of list being a GroceryItemView, which addItem ensures.
	 */
	public void checkoutButtonClick(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		alert.setMessage("Would you like to remove all crossed items?");   
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int whichButton) {   
				changed = true;
				List<GroceryItemView> removals = new LinkedList<GroceryItemView>();
				int size = list.getChildCount();
				GroceryItemView item;
				for(int i=0;i<size;i++) {
					item = (GroceryItemView)list.getChildAt(i);
					if(item.isItemChecked()) {
						removals.add(item);
					}
				}
				for(GroceryItemView removeItem : removals) {
					todoList.remove(removeItem.item);
					list.removeView(removeItem);
				}
			}   
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int whichButton) {   
				// Canceled.   
			}   
		}); 
		alert.setCancelable(true);
		alert.show();  
	}
	
	/**
	 * On the first visit, Yes clears the instruction rows and loads the stored list, ending
	 * first-run mode. Afterwards, Yes empties the list and marks it dirty so the empty list is
	 * saved.
	 */
	public void newButtonClick(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		if(firstRun)
			alert.setMessage("Would you like to load the current grocery list if one exists?");   
		else
			alert.setMessage("Would you like to create a new grocery list?");   
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int whichButton) {   
				todoList.clear();
				list.removeAllViews();
				if(firstRun) {
					load();
					// Cleared so later saves write changes instead of only clearing NEW_GROCERY.
					firstRun = false;
					Preferences.edit.putBoolean("NEW_GROCERY", false);
					Preferences.edit.commit();
				} else
					changed = true;
			}   
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int whichButton) {   
				// Canceled.   
			}   
		}); 
		alert.setCancelable(true);
		alert.show();  
	}
	
	/**
	 * Looks upc up on a worker thread while a progress dialog shows. doInBackground only fetches
	 * and parses; onPostExecute, on the UI thread, puts the first item's product title into the
	 * entry box. Any fetch or parse failure sets error and leaves the box untouched, and the user
	 * still presses add.
	 */
	public class getProductTask extends AsyncTask<Void, Void, Void> {
	    ProgressDialog dialog;
	    private boolean error;
	    JSONObject json;

	    protected void onPreExecute() {
	        super.onPreExecute();

	        dialog = ProgressDialog.show(GroceryList.this, "", "Please wait...");
	    }

	    protected Void doInBackground(Void... args) {
	    	try {
	    		URL url = new URL(PRODUCTS + "/shopping/search/v1/public/products?restrictBy=gtin:"+upc+"&key=YOUR_API_KEY&country=US");
	    		URLConnection connection = url.openConnection();
	    		StringBuilder builder = new StringBuilder();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	    		String line;
	    		// Lines are joined without separators, which is enough for the JSON parser.
	    		while((line = reader.readLine())!=null)
	    			builder.append(line);
	    		System.out.println("Builder string => " + builder.toString());
	    		json = new JSONObject(builder.toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				error = true;
			} catch (IOException e) {
				e.printStackTrace();
				error = true;
			} catch (JSONException e) {
				e.printStackTrace();
				error = true;
			}
	        return null;
	    }

	    protected void onPostExecute(Void unused) {
	        super.onPostExecute(unused);

	        if(dialog.isShowing()) 
	            dialog.dismiss();

	        // A response with no items array throws JSONException, caught below; an empty array
	        // changes nothing.
	        if(!error){
	        	try {
		        	JSONArray items = json.getJSONArray("items");
		        	if(items.length()>0) {
		        		// only the first result is used
		        		JSONObject fullProduct = items.getJSONObject(0).getJSONObject("product");
		        		String product = fullProduct.getString("title");
		        		edit.setText(product);
		        	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	    }
	}
	
	 /**
	  * Returns the title of the last element, since each pass overwrites result. An empty array,
	  * or an element with no title, gives an empty string.
	  */
	 public String getProductFromJSON(JSONArray resultArray) 
	 {

	  JSONObject JSONResultObject;
	  String result = "";

	  try {
	   for (int index = 0; index < resultArray.length(); index++) 
	   {
	    JSONResultObject = resultArray.getJSONObject(index);
	    result = JSONResultObject.getString("title");
	   }

	  } catch (JSONException e) {
	   e.printStackTrace();
	   result = "";
	  }
	  return result;
	 }
	
	/**
	 * Builds the instruction list by decoding a fixed note in the same checkbox format that stored
	 * notes use. Items are added last to first because addItem puts each one on top. With these 9
	 * items, index 8 goes in first and index 0 last, ending on top, so the rows read in document
	 * order.
	 */
	public synchronized void firstRun() {
		synchronized (todoList) {
			List<CheckedItem> checkedList = new LinkedList<CheckedItem>();
			String firstRunText =	"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
									"<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"+
									"<en-note>"+
									"<div><en-todo></en-todo>Welcome to the Grocery List!</div>"+
									"<div><en-todo></en-todo>Select the box above and type the item you wish to add.</div>"+
									"<div><en-todo></en-todo>Press Return or the + Symbol to add the item to your list.</div>"+
									"<div><en-todo></en-todo>Select the Barcode to scan items and add them to your list.</div>"+
									"<div><en-todo></en-todo>Tap an item to cross it off.</div>"+
									"<div><en-todo></en-todo>Tap it again to un-cross it.</div>"+
									"<div><en-todo></en-todo>Select the Grocery Cart to remove all crossed off items from the list.</div>"+
									"<div><en-todo></en-todo>Select the Lifted Corner to remove all items from the Grocery List.</div>"+
									"<div><en-todo></en-todo>Leave and return to this list or select the lifted corner to load the current list, if it exists.</div>"+
									"</en-note>";
			checkedList = Evernote.decodeCheckString(firstRunText);
			for(int i=checkedList.size()-1;i>=0;i--) {
				CheckedItem item = checkedList.get(i);
				addItem(item);
			}
		}
	}
}
