/*
 * Connects the app to a remote fridge server over HTTP, and turns app data (checklists, sticky
 * notes, alphabet letters, family tree, news) into small HTML-like note bodies and back.
 * setupSession loads the fridge name, password and secret from default shared preferences into a
 * static EvernoteSession. The save, update and news methods act only once that session reports
 * logged in. Listing posts to fridge_list.php and parses JSON metadata, fetching posts to
 * fridge_get.php and reads an image or text depending on the note type, and saving or updating
 * uploads bytes through HttpFileUploader. All state is static, so setupSession (directly or
 * through setupApi) must run before any save.
 */
package com.dalvetec.familyfridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;

import custom.utils.Debugger;
import custom.utils.HttpFileUploader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Evernote {
	private static final int SELECT_IMAGE = 1;
	private static final String APP_DATA_PATH =
		    "/Android/data/com.evernote.android.sample/temp/";
	private static final String APP_NAME = "The Fridge";
	private static final String APP_VERSION = "1.0";
	private static final String TAG = "The Fridge";
	/**
	 * The fridge server; the system property fridge.server points the app at another one.
	 */
	private static final String SERVER = System.getProperty("fridge.server", "https://www.fridge-host.example") + "/fridge/";
	
	/**
	 * Every prep* method wraps its body in these two tags, and every decode* method except
	 * decodeStickyContent splits on NOTE_PREFIX and reads element 1, so a body without the prefix
	 * fails to decode.
	 */
	public static final String NOTE_PREFIX = "<html>";
	public static final String NOTE_SUFFIX = "</html>";
	/**
	 * Stays null until setupSession runs; saveImage, saveText, updateNote and updateNews call
	 * isLoggedIn on it, so one of the setup methods must come first.
	 */
	public static EvernoteSession session;
	
	private static AuthenticationResult result;
	/**
	 * Holds the last note built by saveImage or saveText; when the session is not logged in, those
	 * methods return this earlier value, or null if none was saved yet.
	 */
	private static Note note;
	public static String fileName;
	public static String filePath;
	public static String mimeType = "image/jpeg";
	/**
	 * The single callback registered through setSaveAction and run by save().
	 */
	private static SaveAction saveAction;
	
	/**
	 * Filled by retrieveAuthenticationResult from the preference keys FRIDGE_NAME, PASSWORD and
	 * SECRET, then read by setupSession.
	 */
	private static String username;
	private static String password;
	private static String secret;
	
	/**
	 * When no stored credentials exist, getAuthToken returns null, so the LogIn2 activity is
	 * started for a result with request code Main.LOGIN; the outcome comes back to the calling
	 * Activity's onActivityResult.
	 */
	public static void setupApi(Activity context){
		setupSession(context);
		if(session.getAuthToken() == null) {
        	Intent login = new Intent(context, LogIn2.class);
            context.startActivityForResult(login, Main.LOGIN);
        }
	}
	
	/**
	 * Posts the four form fields to fridge_login.php and returns the response body as a string;
	 * nothing is stored here. BasicResponseHandler throws an IOException subclass for a status of
	 * 300 or above, so such replies also end in the "Error" return.
	 */
	public static String authenticate(Context c, String fridgeName, String password, String secret, String member) {
		try {			
			DefaultHttpClient hc = new DefaultHttpClient();
			ResponseHandler<String> res = new BasicResponseHandler();
			HttpPost postMethod = new HttpPost(SERVER + "fridge_login.php");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
            nameValuePairs.add(new BasicNameValuePair("username", fridgeName));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("secret", secret));
            nameValuePairs.add(new BasicNameValuePair("member", member));
            postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        
            return hc.execute(postMethod,res);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Callers tell failure apart by comparing with this string, so a server body that is
		// exactly "Error" reads the same as a failure.
		return "Error";
		
	}
	
	/**
	 * Picks the logged-in form of the session only when all three stored values are present;
	 * otherwise the session has no result and isLoggedIn is false.
	 */
	public static void setupSession(Context context){
		if(retrieveAuthenticationResult(context)){
			// Uses the static fields that retrieveAuthenticationResult just filled in the if
			// condition, which is why the check must run first.
			result = new AuthenticationResult(username, password, secret);
			session = new EvernoteSession(result);
		} else {
			session = new EvernoteSession();
		}
	}
	
	/**
	 * Overwrites the static username, password and secret fields even when it returns false, so a
	 * partial set replaces earlier values.
	 */
	public static boolean retrieveAuthenticationResult(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		username = prefs.getString("FRIDGE_NAME", null);
		password = prefs.getString("PASSWORD", null);
		secret = prefs.getString("SECRET", null);
		// Presence is the only test: empty strings count as present and make the result true.
		if(username != null && password != null && secret != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Resolves APP_DATA_PATH under the external storage root.
	 */
	private static File getTempDir() {
		return new File(Environment.getExternalStorageDirectory(),
		                APP_DATA_PATH);
	}

	/**
	 * Compresses the bitmap to JPEG at quality 100 in memory, uploads it to fridge_store.php and
	 * wraps the returned id as the new note's guid. Credentials come from Preferences.prefs here,
	 * not from the static fields.
	 */
	public static Note saveImage(Bitmap bitmap, final String title, String type){
		if(session.isLoggedIn()){
			String username = Preferences.prefs.getString("FRIDGE_NAME", null);
			String password = Preferences.prefs.getString("PASSWORD", null);
			String secret = Preferences.prefs.getString("SECRET", null);
			
			HttpFileUploader http = new HttpFileUploader(SERVER + "fridge_store.php","");
			java.io.InputStream fileInputStream;
			Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(compressor, 100, bytes);
			
			fileInputStream = new ByteArrayInputStream(bytes.toByteArray());

			// The extra values go to the uploader in the order username, password, secret, type;
			// the string it returns becomes the guid.
			String id = http.upload(fileInputStream, title,null,
					new String[]{username, password, secret, type});
			
			note = new Note();
			note.setTitle(title);
			note.setGuid(id);
		}
		return note;
	}
	
	/**
	 * Same upload path as saveImage, but with the string's bytes; String.getBytes uses the
	 * platform default charset, which is UTF-8 on Android.
	 */
	public static Note saveText(String s, final String title, String type){
		if(session.isLoggedIn()){
			String username = Preferences.prefs.getString("FRIDGE_NAME", null);
			String password = Preferences.prefs.getString("PASSWORD", null);
			String secret = Preferences.prefs.getString("SECRET", null);
			
			HttpFileUploader http = new HttpFileUploader(SERVER + "fridge_store.php","");
			java.io.InputStream fileInputStream;
			fileInputStream = new ByteArrayInputStream(s.getBytes());

			String id = http.upload(fileInputStream, title,null,
					new String[]{username, password, secret, type});
			Debugger.print("id = "+id);
			
			note = new Note();
			note.setTitle(title);
			note.setGuid(id);
		}
		return note;
	}
	
	/**
	 * Lists all notes of the given type, takes the first whose title matches exactly and
	 * case-sensitively, then fetches its body through getNote. With duplicate titles the earliest
	 * listed one wins, and no match returns null.
	 */
	public static Note getTextNote(String title, String type){
		Note temp = null;
		List<NoteMetadata> notes = retrieveAllNotes(type);
		// No list (a reply that is not JSON) finds no note.
		if(notes == null) return temp;
		for(NoteMetadata note : notes){
			if(note.title.contentEquals(title)){
				temp = getNote(note);
				break;
			}
		}
		return temp;
	}
	
	/**
	 * Behaves the same as getTextNote; whether an image or text comes back is decided inside
	 * getNote by the type stored in the metadata.
	 */
	public static Note getImageNote(String title, String type){
		Note temp = null;
		List<NoteMetadata> notes = retrieveAllNotes(type);
		// No list (a reply that is not JSON) finds no note.
		if(notes == null) return temp;
		for(NoteMetadata note : notes){
			if(note.title.contentEquals(title)){
				temp = getNote(note);
				break;
			}
		}
		return temp;
	}
	
	/**
	 * Re-uploads a note's body to fridge_update.php, with the note's guid as a fifth value after
	 * the type so the server can find the existing note.
	 */
	public static void updateNote(Note note, String type) {
		if(session.isLoggedIn()){
			String username = Preferences.prefs.getString("FRIDGE_NAME", null);
			String password = Preferences.prefs.getString("PASSWORD", null);
			String secret = Preferences.prefs.getString("SECRET", null);
			
			HttpFileUploader http = new HttpFileUploader(SERVER + "fridge_update.php","");
			java.io.InputStream fileInputStream;
			
			// Image notes are re-encoded as JPEG from their Bitmap resource, and text notes send
			// their content string.
			if(note.isImage){
				Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				note.getResource().compress(compressor, 100, bytes);
				
				fileInputStream = new ByteArrayInputStream(bytes.toByteArray());
			} else {
				fileInputStream = new ByteArrayInputStream(note.getContent().getBytes());
			}

			http.upload(fileInputStream, note.getTitle(),null,
					new String[]{username, password, secret, type, note.getGuid()});
		}
	}
	
	public static String prepCheckString(List<CheckedItem> items){
		StringBuilder string = new StringBuilder();
		string.append(NOTE_PREFIX);
		for(CheckedItem item:items){
			string.append("<div>");
			if(item.checked) string.append("<en-todo checked=\"true\"></en-todo>" + item.text);
			else string.append("<en-todo></en-todo>" + item.text);
			string.append("</div>");
		}
		string.append(NOTE_SUFFIX);
		return string.toString();
	}
	
	public static List<CheckedItem> decodeCheckString(String word){
		List<CheckedItem> items = new LinkedList<CheckedItem>();
		String[] split = word.split("</div>");
		for(String i:split){
			if(i.contains("<en-todo checked=\"true\">")){
				String[] temp = i.split("</en-todo>");
				if(temp[1].contains("</h1>")){
					String[] temp2 = temp[1].split("</h1>");
					CheckedItem item = new CheckedItem(temp2[0], true);
					items.add(item);
				} else {
					CheckedItem item = new CheckedItem(temp[1], true);
					items.add(item);
				}
			} else if(i.contains("</en-todo>")){
				String[] temp = i.split("</en-todo>");
				if(temp[1].contains("</h1>")){
					String[] temp2 = temp[1].split("</h1>");
					CheckedItem item = new CheckedItem(temp2[0], false);
					items.add(item);
				} else {
					CheckedItem item = new CheckedItem(temp[1], false);
					items.add(item);
				}
			}
		}
		return items;
	}
	
	public static Note createTodoNote(ToDoItem todo, boolean toAll){
		String content = prepCheckString(todo.items);
		StringBuilder title = new StringBuilder();
		title.append("ToDoLists-"+todo.title+"(");
		if(toAll) title.append("ALL");
		else
			for(FamilyMember member : todo.members)
				title.append(member.name + " ");
		title.append(")");
		
		return Evernote.saveText(content, todo.title, "ToDoLists");
	}

	/**
	 * Each item becomes its own div between NOTE_PREFIX and NOTE_SUFFIX, the layout decodeString
	 * reads back.
	 */
	public static String prepString(List<String> items) {
		StringBuilder string = new StringBuilder();
		string.append(NOTE_PREFIX);
		for(String item : items){
			string.append("<div>"+item+"</div>");
		}
		string.append(NOTE_SUFFIX);
		return string.toString();
	}
	
	public static String prepString(String item) {
		String s="<div>"+item+"</div>";
		return NOTE_PREFIX +s+ NOTE_SUFFIX;
	}
	
	/**
	 * Example: <html><div>a</div><div>b</div></html> splits after <div> into ["", "a</div>",
	 * "b</div></html>"]. Only pieces that contain </div> are kept, giving "a" and "b".
	 */
	public static List<String> decodeString(String word) {
		List<String> string = new LinkedList<String>();
		String[] split  = word.split(NOTE_PREFIX);
		String[] split2 = split[1].split("<div>");
		for(String s : split2){
			// The limit of -1 keeps empty trailing parts, so an empty <div></div> still yields
			// ["", ""] and is kept as an empty string.
			String[] split3 = s.split("</div>", -1);
			if(split3.length > 1) string.add(split3[0]);
		}
		return string;
	}
	
	/**
	 * The first div records the screen size as Camera.w:Camera.h, and each later div records one
	 * letter as type:x:y. decodeAlphabetString relies on this order to tell the size entry from
	 * the letters.
	 */
	public static String prepAlphabetString(List<Letter2> letters) {
		StringBuilder string = new StringBuilder();
		string.append(NOTE_PREFIX);
		string.append("<div>");
		string.append(Camera.w);
		string.append(":");
		string.append(Camera.h);
		string.append("</div>");
		for(Letter2 letter : letters){
			string.append("<div>");
			string.append(letter.type);
			string.append(":");
			string.append(letter.x);
			string.append(":");
			string.append(letter.y);
			string.append("</div>");
		}
		string.append(NOTE_SUFFIX);
		Debugger.print(string.toString());
		return string.toString();
	}

	/**
	 * Piece 0 of the <div> split is the empty text before the first div, so the loop starts at 1.
	 * Piece 1 is the sender's screen size, stored in Alphabet.otherW and otherH, and each later
	 * piece becomes a Letter2.
	 */
	public static List<Letter2> decodeAlphabetString(String word, Resources res) {
		List<Letter2> letters = new LinkedList<Letter2>();
		Debugger.print(word);
		String[] split  = word.split(NOTE_PREFIX);
		String[] split2 = split[1].split("<div>");
		for(int i=1;i<split2.length;i++){
			// For the last piece, such as "3:10.5:20.0</div></html>", this gives ["3:10.5:20.0",
			// "</html>"]; the part with the suffix is skipped below.
			String[] s = split2[i].split("</div>");
			for(String ss : s){
				if(!ss.contains(NOTE_SUFFIX)){
					String[] t = ss.split(":");
					
					// The first entry holds the sender's screen size, the rest are letters
					if(i==1){
						Alphabet.otherW = Float.valueOf(t[0]);
						Alphabet.otherH = Float.valueOf(t[1]);
					} else {
						// The type field must be an integer string, because Integer.valueOf parses
						// it; the coordinates are set before load() is called.
						Letter2 l = new Letter2(Integer.valueOf(t[0]),res);
						l.x = Float.valueOf(t[1]);
						l.y = Float.valueOf(t[2]);
						l.load();
						Debugger.print("Letter: "+l.type+" x:"+l.x+" y:"+l.y);
						letters.add(l);
					}
				}
			}
		}
		return letters;
	}

	/**
	 * Writes one div per family member name, the layout decodeFamilyTree reads back.
	 */
	public static String prepFamilyTree(Family family) {
		StringBuilder string = new StringBuilder();
		string.append(NOTE_PREFIX);
		for(String s:family.members){
			string.append("<div>"+s+"</div>");
		}
		string.append(NOTE_SUFFIX);
		
		return string.toString();
	}
	
	public static Family decodeFamilyTree(String string){
		Family family = new Family();
		Debugger.print("FamilyTree: "+string);
		String[] split = string.split(NOTE_PREFIX);
		String[] s = split[1].split("<div>");
		// Starts at 1 to skip the text before the first div. Taking element 0 of the </div> split
		// also drops the trailing </html> from the last piece, so "Bob</div></html>" gives "Bob".
		for(int i=1;i<s.length;i++){
			String[] split2 =s[i].split("</div>");
			family.add(split2[0]);
		}
		return family;
	}

	/**
	 * Each member opens with a #name div, followed by one div per news item; for example, Ann with
	 * news x gives <div>#Ann</div><div>x</div>.
	 */
	public static String prepNews(List<News> news) {
		StringBuilder string = new StringBuilder();
		string.append(NOTE_PREFIX);
		for(News n : news){
			string.append("<div>#"+n.member.name+"</div>");
			for(String s : n.newsList)
				string.append("<div>"+s+"</div>");
		}
		string.append(NOTE_SUFFIX);
		
		return string.toString();
	}
	
	/**
	 * Reverses prepNews by splitting on "#", which marks each member's entry, so a "#" inside a
	 * name or news text starts a new entry.
	 */
	public static List<News> decodeNews(String string){
		List<News> news = new LinkedList<News>();
		String[] split = string.split(NOTE_PREFIX);
		String[] s = split[1].split("#");
		for(int i=1;i<s.length;i++){
			News newsItem = new News();
			String[] s2 =s[i].split("<div>");
			for(int j=0;j<s2.length;j++){
				// Example: the chunk "Ann</div><div>x</div>" splits on <div> into ["Ann</div>",
				// "x</div>"]. Piece 0 names the member and the rest are news items; a member with
				// no news gives only piece 0.
				if(j==0) newsItem.member = new FamilyMember(s2[j].split("</div>")[0]);
				else newsItem.add(s2[j].split("</div>")[0]);
			}
			news.add(newsItem);
		}
		return news;
	}
	
	/**
	 * Wraps the sticky text in a single div and saves it as a text note of type TextNotes under
	 * sticky.title.
	 */
	public static Note createStickyNote(StickyNote sticky, boolean toAll){
		String content = NOTE_PREFIX+"<div>"+sticky.note+"</div>"+NOTE_SUFFIX;
		StringBuilder title = new StringBuilder();
		title.append("TextNotes-"+sticky.title+"(");
		if(toAll) title.append("ALL");
		else
			for(FamilyMember member : sticky.members)
				title.append(member.name + " ");
		title.append(")");
		
		return Evernote.saveText(content, sticky.title, "TextNotes");
	}
	
	public static String createTitle(String titleText, String classTitle){
		return titleText;
	}
	
	/**
	 * Returns the text between the first <div> and the following </div; for example,
	 * <html><div>Hi</div></html> gives "Hi".
	 */
	public static String decodeStickyContent(String stickyContent){
		String[] split = stickyContent.split("<div>");
		String[] split2 = split[1].split("</div");
		return split2[0];
	}
	
	public static String decodeNoteTitle(String title){
		return title;
	}
	
	public static String decodeNoteTitle(NoteMetadata note){
		return note.title;
	}

	/**
	 * Reads the member list from a title of the form name(Ann Bob ) or name(ALL); the title must
	 * contain "(". For ALL, every name in the FamilyTree note is returned, or an empty list if
	 * that note is not found.
	 */
	public static List<FamilyMember> decodeNoteMembers(String title){
		List<FamilyMember> members = new LinkedList<FamilyMember>();
		String[] split = title.split("\\(");
		if(split[1].contains("ALL")){
			Note note = getTextNote("FamilyTree", "");
			if(note == null) return members;
			Family family = decodeFamilyTree(note.getContent());
			for(String s : family.members)
				members.add(new FamilyMember(s));
			return members;
		}
		// Example: "TextNotes-Hi(Ann Bob )" leaves "Ann Bob )", which splits into ["Ann", "Bob",
		// ")"]; the names are kept and any ")" is cut off.
		String[] split2 = split[1].split(" ");
		
		for(int i=0;i<split2.length;i++)
			if(split2[i].contains(")")){
				String[] split3 = split2[i].split("\\)");
				// A lone ")" after the last name's space holds no name.
				if(split3.length > 0) members.add(new FamilyMember(split3[0]));
			} else members.add(new FamilyMember(split2[i]));

		return members;
		
	}
	
	/**
	 * Expects a reply shaped as {"responseData":{"results":[{"id":...,"title":...}]}}. It returns
	 * null only when the body is not JSON. A network or HTTP error returns the empty list created
	 * above.
	 */
	public static List<NoteMetadata> retrieveAllNotes(String type) {
		List<NoteMetadata> list=new LinkedList<NoteMetadata>();
		
		String fridgeName = Preferences.prefs.getString("FRIDGE_NAME", null);
		String password = Preferences.prefs.getString("PASSWORD", null);
		String secret = Preferences.prefs.getString("SECRET", null);
		
		try {			
			DefaultHttpClient hc = new DefaultHttpClient();
			ResponseHandler<String> res = new BasicResponseHandler();
			HttpPost postMethod = new HttpPost(SERVER + "fridge_list.php");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
            nameValuePairs.add(new BasicNameValuePair("username", fridgeName));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("secret", secret));
            nameValuePairs.add(new BasicNameValuePair("type", type));
            postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        
            JSONObject json = null;
            try{
            	String s = hc.execute(postMethod,res);
            	Debugger.print(s);
            	json = new JSONObject(s);
            } catch(JSONException e){
            	e.printStackTrace();
            }
            
            if(json == null)
            	list = null;
            else {
            	// An empty object and array stand in for missing parts, which give an empty list.
            	JSONObject responseObject = new JSONObject();
            	try {
					responseObject = json.getJSONObject("responseData");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				JSONArray resultArray = new JSONArray();
				try {
					resultArray = responseObject.getJSONArray("results");
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
				try {
					// A bad entry stops the loop at that point, keeping the entries read before
					// it.
					for(int i=0;i<resultArray.length();i++){
						JSONObject obj = resultArray.getJSONObject(i);
						NoteMetadata note = new NoteMetadata();
						note.id = obj.getString("id");
						note.title = obj.getString("title");
						// The requested type is recorded so that getNote posts the same type and
						// picks image or text decoding.
						note.noteType = type;
						note.debug();
						list.add(note);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Adds title to the news list of every family member except member. The News note's guid is
	 * cached under NEWS_GUID. On the first call the note is looked up by title, or built from the
	 * family tree note at TREE_GUID if none exists; later calls fetch it straight by the cached
	 * guid.
	 */
	public static void updateNews(String title, String member) {
		if(session.isLoggedIn()){
			if(member != null){
				String guid = Preferences.prefs.getString("NEWS_GUID", null);
				Note newsNote;
				if(guid==null){
					boolean memberExists = false;
					newsNote = Evernote.getTextNote("News", "");
					if(newsNote != null){
						// The guid is cached before the update, so later calls take the faster
						// branch below.
						Preferences.edit.putString("NEWS_GUID", newsNote.getGuid());
						Preferences.edit.commit();
						List<News> news = decodeNews(newsNote.getContent());
						for(News n : news){
							if(n.toString().contentEquals(member))
								memberExists = true;
							else{
								// The empty statement means a title already listed for that member
								// is not added a second time.
								if(n.contains(title));
								else
									n.add(title);
							}
						}
						// The member gets an empty entry, so they appear in the list without news
						// of their own.
						if(!memberExists) news.add(new News(member));
						newsNote.setContent(prepNews(news));
						Evernote.updateNote(newsNote, "");
					} else {
						List<News> news = new LinkedList<News>();
						Note note = Evernote.getNote(Preferences.prefs.getString("TREE_GUID", null),"");
						Family family = decodeFamilyTree(note.getContent());
						for(String s : family.members)
							news.add(new News(s));
						// Every member except the one who made the change starts with this title
						// as their only news.
						for(News n : news)
							if(!n.name().contentEquals(member))
								n.add(title);
						
						newsNote = Evernote.saveText(prepNews(news), "News", "");
						Preferences.edit.putString("NEWS_GUID", newsNote.getGuid());
						Preferences.edit.commit();
					}
				} else {
					newsNote = Evernote.getNote(guid,"");
					if(newsNote != null){
						// Fetched by guid, the note is titled by its type "": keep its title.
						newsNote.setTitle("News");
						List<News> news = decodeNews(newsNote.getContent());
						for(News n : news){
							// The empty branches skip the changing member and any member who
							// already has this title.
							if(n.toString().contentEquals(member));
							else if(n.contains(title));
							else
								n.add(title);
						}
						newsNote.setContent(prepNews(news));
						Evernote.updateNote(newsNote,"");
					}
				}
			}
		}
	}
	
	/**
	 * Posts the metadata's type and id to fridge_get.php and fills a new Note from the response
	 * body, with title and guid taken from the metadata. Any IO failure returns null instead of a
	 * partly filled note.
	 */
	public static Note getNote(NoteMetadata meta) {
		Note note = new Note();
		try {			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(SERVER + "fridge_get.php");
			
			String fridgeName = Preferences.prefs.getString("FRIDGE_NAME", null);
			String password = Preferences.prefs.getString("PASSWORD", null);
			String secret = Preferences.prefs.getString("SECRET", null);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("username", fridgeName));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("secret", secret));
			nameValuePairs.add(new BasicNameValuePair("type", meta.noteType));
			nameValuePairs.add(new BasicNameValuePair("id", meta.id));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httpPost);

			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			
			// Drawing and gallery notes come back as images, the rest as text
			if(meta.noteType.contentEquals("DryEraseBoard") || meta.noteType.contentEquals("Gallery")){
				// BitmapFactory.decodeStream returns null for data it cannot decode, and that null
				// is what gets attached.
				Bitmap upload = BitmapFactory.decodeStream(is);
				
				note.addToResources(upload);
				Debugger.print("Attaching resource");
			} else {
				BufferedReader r = new BufferedReader(new InputStreamReader(is));
			    StringBuilder total = new StringBuilder();
			    String line;
			    while ((line = r.readLine()) != null) {
			        // Newlines go only between lines, and readLine drops line endings, so a body
			        // ending in "\n" or using "\r\n" comes back with single "\n" separators and no
			        // trailing newline.
			        if(total.length() > 0) total.append('\n');
			        total.append(line);
			    }
				
				Debugger.print("Attaching Content");
				note.setContent(total.toString());
			}
			is.close();
			
			note.setTitle(meta.title);
			note.setGuid(meta.id);
        } catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return note;
	}
	
	/**
	 * Works like getNote(NoteMetadata) but has no metadata, so the note is titled with noteType;
	 * callers that upload it again must set the real title first.
	 */
	public static Note getNote(String id, String noteType) {
		Note note = new Note();
		try {			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(SERVER + "fridge_get.php");
			
			String fridgeName = Preferences.prefs.getString("FRIDGE_NAME", null);
			String password = Preferences.prefs.getString("PASSWORD", null);
			String secret = Preferences.prefs.getString("SECRET", null);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("username", fridgeName));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("secret", secret));
			nameValuePairs.add(new BasicNameValuePair("type", noteType));
			nameValuePairs.add(new BasicNameValuePair("id", id));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			HttpResponse response = httpclient.execute(httpPost);

			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			
			// Drawing and gallery notes come back as images, the rest as text
			if(noteType.contentEquals("DryEraseBoard") || noteType.contentEquals("Gallery")){
				Bitmap upload = BitmapFactory.decodeStream(is);
				
				Debugger.print("Attaching resource");
				note.addToResources(upload);
			} else {
				BufferedReader r = new BufferedReader(new InputStreamReader(is));
			    StringBuilder total = new StringBuilder();
			    String line;
			    while ((line = r.readLine()) != null) {
			        if(total.length() > 0) total.append('\n');
			        total.append(line);
			    }
				
				Debugger.print("Attaching content");
				note.setContent(total.toString());
			}
			note.setTitle(noteType);
			note.setGuid(id);
			is.close();
        } catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return note;
	}
	
	/**
	 * Posts the note's guid and type to fridge_delete.php; errors are only printed and the reply
	 * is never read, so callers get no sign of success.
	 */
	public static void deleteNote(Note note, String type) {
		try {			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(SERVER + "fridge_delete.php");
			
			String fridgeName = Preferences.prefs.getString("FRIDGE_NAME", null);
			String password = Preferences.prefs.getString("PASSWORD", null);
			String secret = Preferences.prefs.getString("SECRET", null);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("username", fridgeName));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("secret", secret));
			nameValuePairs.add(new BasicNameValuePair("type", type));
			nameValuePairs.add(new BasicNameValuePair("id", note.getGuid()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			httpclient.execute(httpPost);
        } catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The number of news items waiting for this member in the fridge's News note.
	 */
	public static int updateCount(){
		// Uses the size of the news entry whose name equals the MEMBER_NAME preference; with
		// duplicate names the last one counts, and no note or no match gives 0.
		int count = 0;
		Note newsNote = getTextNote("News", "");
		if(newsNote != null){
			String member = Preferences.prefs.getString("MEMBER_NAME", null);
			for(News n : decodeNews(newsNote.getContent()))
				if(n.name().contentEquals(member)) count = n.size();
		}
		return count;
	}
	
	/**
	 * Only one action is kept: a new call replaces the previous one, and null clears it.
	 */
	public static void setSaveAction(SaveAction saveAction){
		Evernote.saveAction = saveAction;
	}
	
	/**
	 * Does nothing when no action is registered.
	 */
	public static void save(){
		if(saveAction != null)
			saveAction.save();
	}
	
	/**
	 * Callback that lets the current screen decide what save() writes.
	 */
	public interface SaveAction{
		void save();
	}
	
}
