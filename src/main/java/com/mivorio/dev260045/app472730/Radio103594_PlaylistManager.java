/*
 * Runs playlist load, expand and save requests as a background IntentService and reports each
 * outcome by broadcast. onHandleIntent takes one queued intent at a time on a worker thread, and
 * either calls loadPlaylist or savePlaylist or builds a larger playlist through PlaylistExpander;
 * successful loads and expansions go into the static currentPlaylist. Every step records a
 * PlaylistStatus through setStatus, which keeps it in a field and in a private SharedPreferences
 * file, so the static getStatus, isLoading, isSaving and isExpanding can read it without an
 * instance. CANCEL is caught in onStartCommand on the main thread and sets volatile flags that the
 * worker checks once a load or build returns.
 */
package com.mivorio.dev260045.app472730;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio103594_PlaylistManager extends IntentService {
	
	/**
	 * In-memory copy of the last status set; broadcastError and the PLAYLIST_NOT_LOADED broadcast
	 * read it, so setStatus has to run before either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it is shared by every instance and outlives the service within the process;
     * EXPAND and SAVE both start from it, and inside this class only a successful LOAD or EXPAND
     * replaces it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Holds the store of the latest load or save so onStartCommand and onDestroy can mark it
     * CANCELLED from the main thread while the worker is using it.
     */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Set only in onStartCommand and never cleared, so once a CANCEL arrives every later LOAD or
     * EXPAND handled by this instance reports as cancelled.
     */
    private volatile boolean cancelled;
    
    static Playlist getCurrentPlaylist(){
    	return currentPlaylist;
    }
    
    /**
     * Returns the stored playlist only when it is fresh; every other outcome returns null and
     * leaves the reason in status. Age is measured from the clock read before load, so time spent
     * reading does not count. Example: maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms old
     * gives STALE and null. A maxAgeMillis of 0 or less skips the age check, and a timestamp ahead
     * of the clock gives a negative age and STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis){
		Playlist playlist = null;
		
    	
		playlistFile = new PlaylistStore();
		
		if(playlistFile!=null){
			try{
				long currentTimeMillis = System.currentTimeMillis();
	
				playlistFile.load(this,filename);
				
				// A read that fails without throwing sets ERROR_LOADING and returns null. A
				// cancelled read leaves the status to the caller, which reports CANCELLED_LOADING.
				if ((playlistFile.isCancelled() == false) && (playlistFile.isFailed() == false)){
					
					long ageMillis = currentTimeMillis - playlistFile.timestamp;
					
					if((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))){
						playlist = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}else{
						setStatus(PlaylistStatus.STALE);
					}
				}else if(playlistFile.isFailed()){
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}catch(FileNotFoundException e){
				setStatus(PlaylistStatus.NOT_FOUND);
			}catch(IOException e){
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
        return playlist;
    }
    
    /**
     * Reads the status last committed by setStatus from the same preferences file and returns
     * UNKNOWN when none was stored. A stored name that is not a PlaylistStatus constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context){
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences sharedPreferences = context.getSharedPreferences("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager", Context.MODE_PRIVATE);
    	
    	if(sharedPreferences != null){
    		if(sharedPreferences.contains("STATUS")){
    			status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    		}
    	}
    	
    	return status;
    }

    static void setCurrentPlaylist(Playlist playlist){
    	currentPlaylist = playlist;
    }
    
    /**
     * Success broadcasts PLAYLIST_SAVED and returns early; a null playlist, a null or empty
     * filename, or an IOException all fall through to ERROR_SAVING and an ERROR broadcast that
     * carries the filename when there is one.
     */
    private void savePlaylist(Playlist playlist, String filename){
    	if((playlist != null) && (filename != null) && !"".equals(filename)){
    		setStatus(PlaylistStatus.SAVING); 
        	playlistFile = new PlaylistStore(playlist);
        	if(playlistFile!=null){
	    		try{
	    			playlistFile.save(this,filename);
	        		setStatus(PlaylistStatus.SAVED); 
	    		    final Intent intent = new Intent();
	    		    intent.setAction("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    		    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    		    intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
	    		    sendBroadcast(intent);
	    		    return;
	    		}catch(IOException e){
	    			e.printStackTrace();
	    		}
        	}
    	}
		setStatus(PlaylistStatus.ERROR_SAVING); 
		broadcastError(filename, null);
    }
    
    /**
     * The field is updated first so broadcasts built on this thread see the new value; commit then
     * writes the preference before returning, so a getStatus call made right after sees it.
     */
    private void setStatus(PlaylistStatus status){ 
    	this.status = status;
    	
    	SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager", Context.MODE_PRIVATE);
    	
    	if(sharedPreferences != null){
    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		
    		if(editor != null){
    			editor.putString("STATUS", status.name());
    			editor.commit();
    		}
    	}
    }
    
    /**
     * The STATUS extra is the current status field; FILENAME and PLAYLIST_ID are added only when
     * non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId){
	    final Intent intent = new Intent();
	    intent.setAction("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
	    if(filename!=null){
	    	intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
	    }
	    if(playlistId!=null){
	    	intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", playlistId);
	    }
	    sendBroadcast(intent);
    }
    
    static boolean isExpanding(ContextWrapper context){
    	return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(ContextWrapper context){
    	PlaylistStatus status = getStatus(context);
    	return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSaving(ContextWrapper context){
    	PlaylistStatus status = getStatus(context);
    	// EXPANDING counts here as in isLoading, so during an expansion isLoading, isSaving and
    	// isExpanding are all true.
    	return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
    
    public Radio103594_PlaylistManager() {
        // The name labels the IntentService worker thread.
        super("Radio103594_PlaylistManager");
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// The store is flagged only when status is not SAVING, so a save in progress when the
		// service stops is not marked cancelled; a pending or running load is, and the worker then
		// reports CANCELLED_LOADING.
		if((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())){
			playlistFile.state = TaskState.CANCELLED;
		}
		
		if((expander!=null) && (expander.isPending() || expander.isRunning())){
			expander.cancel();
		}
		
		super.onDestroy();
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.action.LOAD".equals(action)) {
            	
				setStatus(PlaylistStatus.LOADING);
            	
            	
                final String id = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
                // The default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; sending 0 or a
                // negative value accepts a file of any age.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * (60 * (60 * 1000)));
                
                // A null or empty filename fails at once with ERROR_LOADING; when id is null the
                // ERROR broadcast has no FILENAME.
                if((id!=null) && !"".equals(id)){
                	Playlist playlist = loadPlaylist(id, maxAgeMillis);
                	
                	// Checked after loadPlaylist returns, so a cancel that lands during the read
                	// wins even when a playlist was read. The expander field survives from an
                	// earlier EXPAND on this instance, so its cancelled state counts here too.
                	if(cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((expander != null) && expander.isCancelled())){
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(id, null);
                	}else if(playlist != null){
                    	if(playlist != null){
                		    final Intent bintent = new Intent();
                		    bintent.setAction("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.PLAYLIST_LOADED");
                		    bintent.addCategory(Intent.CATEGORY_DEFAULT);
                		    // The shared playlist is replaced before the broadcast is sent, so
                		    // receivers calling getCurrentPlaylist get the new one.
                		    setCurrentPlaylist(playlist);
                		    bintent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", id);
                		    sendBroadcast(bintent);
                    	}
                	}else{
                		final Intent bintent = new Intent();
                		bintent.setAction("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                		bintent.addCategory(Intent.CATEGORY_DEFAULT);
                		// This is whatever loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING.
                		bintent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
                		bintent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", id);
                		sendBroadcast(bintent);
                	}
                }else{
                	setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(id, null);
                }
            } else if ("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.action.EXPAND".equals(action)) {
            	
				setStatus(PlaylistStatus.EXPANDING);
            	
            	
            	// EXPAND starts from the static playlist, so a prior LOAD or setCurrentPlaylist
            	// must have set it; otherwise the request ends in ERROR_EXPANDING with no filename
            	// or id.
            	Playlist playlist =  currentPlaylist;
            	
            	if(playlist != null){
            		// Captured before the build so error broadcasts can still name the playlist
            		// after the local variable is set to null.
            		String playlistId = playlist.getId();
            		boolean saveAfterExpanding = false;
                
                // Each of the four ids must name a string-array resource; getStringArray throws
                // Resources.NotFoundException for any other value, the default 0 included.
                final int filesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int types = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String id = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
                
                // Only the empty string is excluded, so a missing FILENAME passes; with
                // SAVE_AFTER_EXPANDING set, savePlaylist then receives null and reports
                // ERROR_SAVING.
                if((!("".equals(id))) && intent.getBooleanExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)){
                	saveAfterExpanding = true;
                }
                
                // A cancel seen before the build is reported here, and the CANCELLED_EXPANDING
                // status it leaves is what the check after the build tests.
                if(cancelled){
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlist.getId());
                	playlist = null;
                }else if((playlist != null)){
                	Resources resources = getResources();
                	if(resources!=null){
    	    			// Stored in the field before building so onStartCommand and onDestroy can
    	    			// cancel it mid-build.
    	    			expander = new PlaylistExpander(playlist.getId(), playlist.getName());
    	    			if(expander != null){
    	                	String[] files = resources.getStringArray(filesResId);
    	                	String[] titles = resources.getStringArray(titlesResId);
    	                	String[] descriptions = resources.getStringArray(descriptionsResId);
    	                	String[] tracktypes = resources.getStringArray(types);
    	                	
    	                	// The result takes the source's id, name, shuffle, repeat and load
    	                	// modes and its existing tracks, then appends the tracks read from the
    	                	// four arrays.
    	                	playlist = expander
    							.setShuffleMode(playlist.getShuffleMode())
										.setRepeatMode(playlist.getRepeatMode())
										.setLoadMode(playlist.getLoadMode())
										.setTracks(playlist.getTracks())
										.addTracks(files,
												titles,
												descriptions,
												tracktypes).build();
                        }else{
                        	playlist = null;
                        }
                	}else{
                		playlist = null;
                	}
                }else{
                	playlist = null;
                }

    			if(status == PlaylistStatus.CANCELLED_EXPANDING){
    				// Already reported when the cancel flag was seen before expanding.
    			}else if((expander != null) && expander.isCancelled()){
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlistId);
    			}else if(playlist != null){
                	setStatus(PlaylistStatus.EXPANDED); 

                	if(playlist != null){
                	    final Intent bintent = new Intent();
                	    bintent.setAction("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                	    bintent.addCategory(Intent.CATEGORY_DEFAULT);
                	    setCurrentPlaylist(playlist);
                	    bintent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                	    sendBroadcast(bintent);
                	}
                	
                	if(saveAfterExpanding){
                		// Runs after PLAYLIST_EXPANDED is sent, so receivers get that first and
                		// then PLAYLIST_SAVED or ERROR; status ends as SAVED or ERROR_SAVING
                		// rather than EXPANDED.
                		savePlaylist(playlist, id);
                	}
                	
    			}else{
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, playlistId);
                }
            	}else{
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            } else if ("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever the static playlist holds; when it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
                final String id = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, id);
            } else if ("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

	/**
	 * Runs on the main thread as each intent arrives, before IntentService queues it, so a CANCEL
	 * takes effect while the worker is still busy with an earlier request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// Stopping the service leads to onDestroy, which repeats the cancel checks on the
				// store and expander.
				this.stopSelf();
			}
		}

		// The intent, CANCEL included, is still queued for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
	
	
}
