/*
 * Runs playlist load, expand and save requests as a background IntentService and reports each
 * outcome by broadcast. onHandleIntent handles one queued intent at a time on a worker thread:
 * LOAD goes through loadPlaylist, SAVE through savePlaylist, and EXPAND builds a larger playlist
 * with PlaylistExpander from the static currentPlaylist. Each step records a PlaylistStatus
 * through setStatus, which stores it in a field and in a private SharedPreferences file read by
 * the static getStatus, isLoading, isSaving and isExpanding. A CANCEL intent is acted on in
 * onStartCommand, setting volatile flags that the worker checks once a load or build returns.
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

public class Radio103599_PlaylistManager extends IntentService {
	
	/**
	 * Last status set on this instance; the ERROR and PLAYLIST_NOT_LOADED broadcasts read it, so
	 * setStatus must come first.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so every instance shares it and it outlives the service within the process; inside
     * this class only a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist = null;
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Set only in onStartCommand and never reset, so a single CANCEL marks every later LOAD or
     * EXPAND on this instance as cancelled.
     */
    private volatile boolean cancelled;
    
    static Playlist getCurrentPlaylist(){
    	return currentPlaylist;
    }
    
    /**
     * Returns the stored playlist only when it is fresh; other outcomes return null and leave the
     * reason in status. Age is taken from the clock read before loading. Example: with
     * maxAgeMillis 3,600,000 and a timestamp 7,200,000 ms old, ageMillis exceeds the limit, so the
     * result is STALE and null; maxAgeMillis 0 or below accepts any age, and a future timestamp
     * gives a negative age and STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis){
		Playlist playlist = null;
		
    	
		playlistFile = new PlaylistStore();
		
		if(playlistFile!=null){
			try{
				long currentTimeMillis = System.currentTimeMillis();
	
				playlistFile.load(this,filename);
				
				// A store that failed or was cancelled without throwing leaves status at LOADING
				// and returns null; the caller turns the cancelled case into CANCELLED_LOADING.
				if ((playlistFile.isCancelled() == false) && (playlistFile.isFailed() == false)){
					
					long ageMillis = currentTimeMillis - playlistFile.timestamp;
					
					if((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))){
						playlist = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}else{
						setStatus(PlaylistStatus.STALE);
					}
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
     * Returns the status last committed by setStatus, or UNKNOWN when none was stored; a stored
     * name matching no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context){
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences sharedPreferences = context.getSharedPreferences("com.mivorio.dev260045.app472730.Radio103599.PlaylistManager", Context.MODE_PRIVATE);
    	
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
     * Only a completed save returns early with PLAYLIST_SAVED; a null playlist, a null or empty
     * filename, or an IOException reach ERROR_SAVING and an ERROR broadcast.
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
	    		    intent.setAction("com.mivorio.dev260045.app472730.Radio103599.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * The field is set first for broadcasts on this thread, then commit writes the preference
     * before returning so getStatus sees it at once.
     */
    private void setStatus(PlaylistStatus status){ 
    	this.status = status;
    	
    	SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev260045.app472730.Radio103599.PlaylistManager", Context.MODE_PRIVATE);
    	
    	if(sharedPreferences != null){
    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		
    		if(editor != null){
    			editor.putString("STATUS", status.name());
    			editor.commit();
    		}
    	}
    }
    
    /**
     * Extras other than STATUS are added only when non-null, so receivers must not expect FILENAME
     * or PLAYLIST_ID.
     */
    private void broadcastError(String filename, String playlistId){
	    final Intent intent = new Intent();
	    intent.setAction("com.mivorio.dev260045.app472730.Radio103599.PlaylistManager.broadcast.ERROR");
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
    	// Because EXPANDING also counts in isLoading, an expansion makes all three status checks
    	// true.
    	return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
    
    public Radio103599_PlaylistManager() {
        super("Radio103599_PlaylistManager");
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// While status is SAVING the store is not flagged, so a save is not marked cancelled when
		// the service stops; a pending or running load is.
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
            if ("com.mivorio.dev260045.app472730.Radio103599.PlaylistManager.action.LOAD".equals(action)) {
            	
				setStatus(PlaylistStatus.LOADING);
            	
            	
                final String id = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
                // Defaults to 86,400,000 ms, one day, when the extra is absent.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * (60 * (60 * 1000)));
                
                // A null or empty filename gives ERROR_LOADING at once, and a null id leaves
                // FILENAME off the broadcast.
                if((id!=null) && !"".equals(id)){
                	Playlist playlist = loadPlaylist(id, maxAgeMillis);
                	
                	// Tested after the load returns, so a cancel during the read wins even if a
                	// playlist came back; an expander left by an earlier EXPAND also counts.
                	if(cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((expander != null) && expander.isCancelled())){
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(id, null);
                	}else if(playlist != null){
                    	if(playlist != null){
                		    final Intent bintent = new Intent();
                		    bintent.setAction("com.mivorio.dev260045.app472730.Radio103599.PlaylistManager.broadcast.PLAYLIST_LOADED");
                		    bintent.addCategory(Intent.CATEGORY_DEFAULT);
                		    // Set before sending so receivers reading getCurrentPlaylist get the
                		    // loaded playlist.
                		    setCurrentPlaylist(playlist);
                		    bintent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", id);
                		    sendBroadcast(bintent);
                    	}
                	}else{
                		final Intent bintent = new Intent();
                		bintent.setAction("com.mivorio.dev260045.app472730.Radio103599.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                		bintent.addCategory(Intent.CATEGORY_DEFAULT);
                		// Receivers get the status loadPlaylist left: NOT_FOUND, STALE,
                		// ERROR_LOADING, or LOADING when the store failed without throwing.
                		bintent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
                		bintent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", id);
                		sendBroadcast(bintent);
                	}
                }else{
                	setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(id, null);
                }
            } else if ("com.mivorio.dev260045.app472730.Radio103599.PlaylistManager.action.EXPAND".equals(action)) {
            	
				setStatus(PlaylistStatus.EXPANDING);
            	
            	
            	// Without a current playlist from a prior LOAD or setCurrentPlaylist, the request
            	// ends in ERROR_EXPANDING with no ids.
            	Playlist playlist =  currentPlaylist;
            	
            	if(playlist != null){
            		// Kept so error broadcasts can name the playlist after the local variable is
            		// cleared.
            		String playlistId = playlist.getId();
            		boolean saveAfterExpanding = false;
                
                // Every id must be a string-array resource; getStringArray throws
                // Resources.NotFoundException otherwise, the default 0 included.
                final int filesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int types = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String id = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
                
                // A missing FILENAME is not the empty string, so with SAVE_AFTER_EXPANDING it
                // still sets the flag and savePlaylist later reports ERROR_SAVING.
                if((!("".equals(id))) && intent.getBooleanExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)){
                	saveAfterExpanding = true;
                }
                
                if(cancelled){
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlist.getId());
                	playlist = null;
                }else if((playlist != null)){
                	Resources resources = getResources();
                	if(resources!=null){
    	    			// Kept in the field before the build so onStartCommand and onDestroy can
    	    			// cancel it from the main thread.
    	    			expander = new PlaylistExpander(playlist.getId(), playlist.getName());
    	    			if(expander != null){
    	                	String[] files = resources.getStringArray(filesResId);
    	                	String[] titles = resources.getStringArray(titlesResId);
    	                	String[] descriptions = resources.getStringArray(descriptionsResId);
    	                	String[] tracktypes = resources.getStringArray(types);
    	                	
    	                	// The built playlist reuses the source's id, name, modes and tracks,
    	                	// then appends tracks from the four arrays.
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

    			// An expander cancelled mid-build reports here; a cancel seen before the build was
    			// already reported and falls to the !cancelled guard below, which skips a second
    			// ERROR.
    			if((expander != null) && expander.isCancelled()){
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlistId);
    			}else if(playlist != null){
                	setStatus(PlaylistStatus.EXPANDED); 

                	if(playlist != null){
                	    final Intent bintent = new Intent();
                	    bintent.setAction("com.mivorio.dev260045.app472730.Radio103599.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                	    bintent.addCategory(Intent.CATEGORY_DEFAULT);
                	    // currentPlaylist changes only after an uncancelled build that returned a
                	    // playlist.
                	    setCurrentPlaylist(playlist);
                	    bintent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                	    sendBroadcast(bintent);
                	}
                	
                	if(saveAfterExpanding){
                		// Runs after PLAYLIST_EXPANDED is sent, so status finishes as SAVED or
                		// ERROR_SAVING.
                		savePlaylist(playlist, id);
                	}
                	
    			}else if(!cancelled){
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, playlistId);
                }
            	}else{
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            } else if ("com.mivorio.dev260045.app472730.Radio103599.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again itself; with a null current playlist it reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
                final String id = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, id);
            } else if ("com.mivorio.dev260045.app472730.Radio103599.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

	/**
	 * Called on the main thread for each intent before it is queued, which lets CANCEL reach a
	 * request the worker is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev260045.app472730.Radio103599.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// Stopping the service brings onDestroy, which repeats the store and expander
				// cancel checks.
				this.stopSelf();
			}
		}

		// The intent is queued as usual, so CANCEL also reaches onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
	
	
}
