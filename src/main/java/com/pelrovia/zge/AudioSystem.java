/*
 * Plays short sounds stored in one pack file on a single worker thread that drains a shared queue
 * of events. Any thread posts events through the static and instance post methods; each puts the
 * event and notifies the queue's monitor, and run wakes to dispatch it. Attached players live in
 * mAudioEvents and idle ones in mFreePlayersQueue. Every move between the two happens under
 * mPlayersMapLock, which onCompletion also takes. Events are consumed only after init has started
 * the thread and SetPackFilesManager has supplied a manager.
 */
package com.pelrovia.zge;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.welberex.PackFilesManager;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class AudioSystem extends Thread implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public static final String LOG_TAG = "AudioSystem";
	
	/**
	 * Caps attached plus pooled players. The pool's capacity equals this cap, and init pre-creates
	 * half of it, 10.
	 */
	private static int max_sounds_count = 20;
	/**
	 * Players currently attached to a sound, in the order they were added. Lookups by offset
	 * return the earliest match.
	 */
	private static Vector<AudioEventStruct> mAudioEvents = new Vector<AudioEventStruct>();	
	/**
	 * Its own monitor carries the wait/notify between posters and the worker, on top of the
	 * queue's internal locking.
	 */
	private static LinkedBlockingQueue<AudioSystemEvent> mEvents = new LinkedBlockingQueue<AudioSystemEvent>();
	
	/**
	 * Guards both player collections against the worker, onCompletion callbacks, IsSoundPlaying
	 * and SetSoundLoop.
	 */
	private static ReentrantLock mPlayersMapLock = new ReentrantLock();
	private static Queue<MediaPlayer> mFreePlayersQueue = new ArrayBlockingQueue<MediaPlayer>(max_sounds_count);
	
	private PackFilesManager mPackFilesManager;
	
	private boolean mIsRunning = false;
	/**
	 * Each post method takes the current value as its ID, then increments it.
	 */
	private static int mLastSoundID = 0;
    
	////////////////
	
	
	boolean audio_system_paused = false; // initial state - system started
	
	////////////////
	
	public AudioSystem(Context context)
    {
        
    }
        
    /**
     * A repeat call while running returns at once, so the pool is filled and the thread started
     * only on the first call. It returns true in both cases.
     */
    public boolean init()
    {        
        if (mIsRunning)
        {
            return true;
        }

        mIsRunning = true;
      
        mFreePlayersQueue.clear();
        
        for(int i=0;i<max_sounds_count/2;i++)
        {
        	mFreePlayersQueue.add(new MediaPlayer());        	
        }
                       
        start();
                
        return true;
    }
		
	/**
	 * Until this is called, the worker goes back to waiting on every wakeup without consuming
	 * anything, so earlier posts stay queued.
	 */
	public void SetPackFilesManager(PackFilesManager manager)
	{
		mPackFilesManager = manager;
	}
	
    /**
     * Clears the flag, which a worker blocked in wait sees after the next posted event wakes it,
     * and releases every player, pooled or attached.
     */
    public void shutdown()
    {
        mIsRunning = false;
        mPlayersMapLock.lock();
        for (AudioEventStruct event : mAudioEvents)
        	event.mplayer.release();
        mAudioEvents.clear();
        for (MediaPlayer player : mFreePlayersQueue)
        	player.release();
        mFreePlayersQueue.clear();
        mPlayersMapLock.unlock();
    }
    
    /**
     * Queues an event of type aType under a new ID and returns that ID at once. The event carries
     * the fixed offset and size shown, not values taken from the arguments.
     */
    public final static int postPlayEvent(final int aType, final String sound_name)
    {
    	final int soundID = mLastSoundID++;
        final AudioSystemEvent event = new AudioSystemEvent(aType, soundID, 973, 2312);         
        try 
        {
        	// put does not block on this default-capacity queue. Calling notify inside the monitor
        	// wakes the worker if it is waiting in run.
        	synchronized (mEvents) 
        	{
        		mEvents.put(event);
        		mEvents.notify();
			}
		}
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		}
        
        return soundID;
    }
    
    /**
     * offset and size locate the sound inside the pack relative to the pack's own start. The
     * worker finds sounds by offset, not by the returned ID.
     */
    public final int postPlayEventNew(final int aType, final int offset, final int size)
    {
    	final int soundID = mLastSoundID++;
    	
        final AudioSystemEvent event = new AudioSystemEvent(aType, soundID, offset, size);         
        try 
        {
        	synchronized (mEvents) 
        	{
        		mEvents.put(event);
        		mEvents.notify();
			}
		}
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		}
        
        return soundID;
    }
    
    /**
     * Linear scan that returns the first attached entry whose offset equals the argument, or null.
     * Every caller holds mPlayersMapLock.
     */
    final AudioEventStruct GetEventStructByOffset(final int offset)
    {
    	Enumeration<AudioEventStruct> entries = mAudioEvents.elements();
    	while(entries.hasMoreElements() == true)
    	{
    		AudioEventStruct entry = entries.nextElement();
    		if(entry.file_offset == offset)
    		{
    			return entry;
    		}
    	}
    
    	return null;
    }
    
    /**
     * Reports true whenever an entry for the offset is attached, whether it is playing or paused.
     * A finished non-looped sound has been removed by onCompletion, so it reports false.
     */
    public final boolean IsSoundPlaying(int offset)
    {
    	boolean is_playing = false;
    	mPlayersMapLock.lock();    		
    		AudioEventStruct event = GetEventStructByOffset(offset);
    		if(event != null)
    		{
    			is_playing = true;
    		}
    	mPlayersMapLock.unlock();   
    	
    	return is_playing;
    }
    
    /**
     * Only the first attached entry with this offset gets the new volume. The worker also keeps
     * the value as the volume for every later PLAY.
     */
    public final int postSetVolumeEvent(int offset, double volume)
    {
    	final int soundID = mLastSoundID++;
    	
        final AudioSystemEvent event = new AudioSystemEvent(AudioSystemEvent.SET_VOLUME, soundID, offset, 0);         
        event.mValue = volume;
        
        try 
        {
        	synchronized (mEvents) 
        	{
        		mEvents.put(event);
        		mEvents.notify();
			}
		}
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		}
        
        return soundID;
    }
    
    /**
     * Last volume received by SET_VOLUME, applied to each newly started sound.
     */
    private float sound_volume = 1f;
            
    /**
     * Changes only the first entry for the offset: its player's own looping, and the flag that
     * drives restart in onCompletion and eviction order.
     */
    public final void SetSoundLoop(int offset, Boolean is_looped)
    {
    	mPlayersMapLock.lock();
		AudioEventStruct event = GetEventStructByOffset(offset);
		if(event != null)
		{
			event.is_looped = is_looped;
			event.mplayer.setLooping(is_looped);
		}
		mPlayersMapLock.unlock(); 
    }
                                                     
    /**
     * Builds an event with offset and size 0. It suits PAUSE_ALL and RESUME_ALL, which the focus
     * classes post with aID -1.
     */
    public final static void postCommandEvent(final int aType, final int aID)
    {
        final AudioSystemEvent event = new AudioSystemEvent(aType, aID, null); 
        
        try 
        {
        	synchronized (mEvents) 
        	{
				mEvents.put(event);
				mEvents.notify();
			}	
		}
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		}
    }    
   
    /**
     * Called from PLAY under the lock when the pool is empty. Below the cap it just grows the
     * pool. Otherwise it evicts the first non-looped entry, or the newest entry if all are looped.
     * Example: with 20 attached and the first two looped, the third is stopped, reset and pooled.
     */
    private final void FreeOneOfBusyPlayers()
    {
    	if(mAudioEvents.size() + mFreePlayersQueue.size() < max_sounds_count)
    	{
    		mFreePlayersQueue.add(new MediaPlayer());    		    		
    		return;
    	}
    		    	
    	Enumeration<AudioEventStruct> entries = mAudioEvents.elements();
    	while(entries.hasMoreElements() == true)
    	{
    		AudioEventStruct entry = entries.nextElement();
    		
    		if((entry.is_looped == false) || (entry == mAudioEvents.lastElement()))
    		{
    			entry.mplayer.stop();   		
        		entry.mplayer.reset();
        		mAudioEvents.remove(entry);
        		mFreePlayersQueue.add(entry.mplayer);
    			return;
    		}    		    		
    	}       
    }
    
    @Override
    public void run() 
    {
		// mIsRunning is rechecked only after a batch of events drains or a wait ends.
		while (mIsRunning)
		{
			AudioSystemEvent event = null;
			boolean is_empty = false;
			
			synchronized (mEvents) 
			{
				is_empty = mEvents.isEmpty();
				// The worker also waits while no pack manager is set. Any post's notify ends the
				// wait, and the queue is checked again.
				if(is_empty || (mPackFilesManager == null))
				{
					try 
					{
						mEvents.wait();					
					} 
					catch (InterruptedException e) {}
					is_empty = mEvents.isEmpty();				
				}				
			}
			
			while(is_empty == false && (mPackFilesManager != null))
			{
				try 
				{
					synchronized (mEvents) 
					{
						// take cannot block here: the queue was just seen non-empty, and only this
						// thread removes from it.
						event = mEvents.take();
						is_empty = mEvents.isEmpty();
					}
										
					// Events that arrive while paused are dropped, not deferred, so a PLAY posted
					// during the pause never sounds, even after RESUME_ALL.
					if(audio_system_paused == true && event.mType != AudioSystemEvent.RESUME_ALL)
					{
						continue;
					}
					
					switch (event.mType) 
					{
					case AudioSystemEvent.STOP:
					{
						mPlayersMapLock.lock();
						try
						{
							AudioEventStruct entry = GetEventStructByOffset(event.mOffset);
							// Stops every entry sharing the offset, not just the first, and
							// returns each player to the pool.
							while(entry != null)
							{
								entry.mplayer.stop();   		
				        		entry.mplayer.reset();
				        		mAudioEvents.remove(entry);
				        		mFreePlayersQueue.add(entry.mplayer);
				        		
				        		entry = GetEventStructByOffset(event.mOffset);
							}
						}
						finally
						{
							mPlayersMapLock.unlock();
						}
					}
					break;
					
					case AudioSystemEvent.PLAY:
					case AudioSystemEvent.PLAY_LOOPED:
					{	
						mPlayersMapLock.lock();
							AudioEventStruct structEventAdded = null;
							MediaPlayer mplayer;
							try 
							{
								// A player is always available to poll after this, because
								// FreeOneOfBusyPlayers either adds a new player or frees an
								// attached one.
								if(mFreePlayersQueue.isEmpty() == true)
								{
		    						FreeOneOfBusyPlayers();
		    					}							
								
								mplayer = mFreePlayersQueue.poll();
								// The entry is registered in finally once the sound has loaded. If
								// loading throws IOException, the player goes back to the pool
								// untracked, so no later event reaches it unprepared.
								structEventAdded = new AudioEventStruct(mplayer, event.mOffset);
								
								// A fresh descriptor is fetched for each play. The pack's start
								// plus the event offset gives the absolute position: a pack
								// starting at byte 4096 with offset 100 is read from byte 4196 for
								// mSize bytes.
								AssetFileDescriptor descr = mPackFilesManager.GetAssetFileDescriptorForClose("dataAudio.afgpack");
								FileDescriptor currentFD = descr.getFileDescriptor();
					        	try 
					        	{
					        		mplayer.reset();
					        		mplayer.setDataSource(currentFD, descr.getStartOffset() + event.mOffset, event.mSize);
					        	} 
					        	catch (IllegalStateException e) 
					        	{
					        		e.printStackTrace();
					        		mplayer.reset();
					        		mplayer.setDataSource(currentFD, descr.getStartOffset() + event.mOffset, event.mSize);						        	    
					        	}
					        	finally
					        	{
					        		// Once setDataSource has returned or thrown, the descriptor is
					        		// closed, before prepare.
					        		descr.close();
					        	}
					        	// prepare is synchronous, so start below runs only once the data
					        	// is ready. is_looped mirrors the player's looping so that
					        	// onCompletion and eviction can see it.
					        	mplayer.setOnCompletionListener(this);    
					    		mplayer.prepare();
					    		mplayer.setLooping(event.mType == AudioSystemEvent.PLAY_LOOPED);	  		    				    		
					    		structEventAdded.is_looped = (event.mType == AudioSystemEvent.PLAY_LOOPED);
					    			    		
					    		
					    		mplayer.setVolume(sound_volume, sound_volume);
					    		mplayer.start();
							} 
							catch (IOException e) 
							{								
								Log.w(LOG_TAG, "Audio Not Found");
								e.printStackTrace();							
								structEventAdded.mplayer.reset();
								mFreePlayersQueue.add(structEventAdded.mplayer);
								structEventAdded = null;
							} 
							finally
							{
								if(structEventAdded != null)
								{
									mAudioEvents.add(structEventAdded);
								}
								
								mPlayersMapLock.unlock();
							}	
						}
						break;
						
						
					// PAUSE and RESUME act only on the first entry with the offset.
					case AudioSystemEvent.PAUSE:
					{
						mPlayersMapLock.lock();
						try
						{
							AudioEventStruct entry = GetEventStructByOffset(event.mOffset);
							if(entry != null)
							{
								entry.mplayer.pause();
							}
						}
						finally
						{
							mPlayersMapLock.unlock();
						}
					}
					break;
						
					case AudioSystemEvent.RESUME:
					{
						mPlayersMapLock.lock();
						try
						{
							AudioEventStruct entry = GetEventStructByOffset(event.mOffset);
							if(entry != null)
							{
								entry.mplayer.start();
							}
						}
						finally
						{
							mPlayersMapLock.unlock();
						}
					}
					break;	
						
					// The flag is set before pausing, so later events other than RESUME_ALL are
					// dropped. Players stay attached.
					case AudioSystemEvent.PAUSE_ALL:
					{
						audio_system_paused = true;
						
						mPlayersMapLock.lock();
						try
						{
							Enumeration<AudioEventStruct> entries = mAudioEvents.elements();
							while(entries.hasMoreElements() == true)
							{
								AudioEventStruct entry = entries.nextElement();
								entry.mplayer.pause();
							}
						}
						finally
						{
							mPlayersMapLock.unlock();
						}
					}
					break;
						
					// Starts every attached player, including any that were paused individually
					// with PAUSE.
					case AudioSystemEvent.RESUME_ALL:
					{
						audio_system_paused = false;
						
						mPlayersMapLock.lock();
						try
						{
							Enumeration<AudioEventStruct> entries = mAudioEvents.elements();
							while(entries.hasMoreElements() == true)
							{
								AudioEventStruct entry = entries.nextElement();
								entry.mplayer.start();
							}
						}
						finally
						{
							mPlayersMapLock.unlock();
						}
					}
					break;
					
					case AudioSystemEvent.SET_VOLUME:
					{
						// The volume is stored even when no entry matches the offset.
						sound_volume = (float)event.mValue;
						mPlayersMapLock.lock();	
						{
							AudioEventStruct entry = GetEventStructByOffset(event.mOffset);
							if(entry != null)
							{
								entry.mplayer.setVolume((float) event.mValue, (float) event.mValue);
							}						
						}
						mPlayersMapLock.unlock();	
					}					
					break;				
									
					// PLAY_MUSIC, STOP_MUSIC and unknown types are consumed with no effect.
					default:
						break;
					}
					
				} 
				catch (InterruptedException ex) 
				{
					ex.printStackTrace();
				}
			}
		}
    }
    
    /**
     * Links one player to the pack offset it plays. Several entries may share an offset.
     */
    private class AudioEventStruct
    {
    	public MediaPlayer mplayer;
    	public Integer     file_offset;
    	public Boolean     is_looped;
    	    	
    	public AudioEventStruct(MediaPlayer player, Integer offset)
    	{
    		mplayer = player;
    		file_offset = offset;
    		is_looped = false;    		
    	}    	
    }

	/**
	 * MediaPlayer calls this when a player reaches its end; it takes the same lock as the worker.
	 * A looped entry is restarted. Otherwise the player is reset and pooled. Players not attached
	 * are ignored.
	 */
	@Override
	public void onCompletion(MediaPlayer pl) 
	{	
		mPlayersMapLock.lock();
		try
		{
			Enumeration<AudioEventStruct> entries = mAudioEvents.elements();			
			while(entries.hasMoreElements() == true)
			{
				AudioEventStruct entry = entries.nextElement();
				if(entry.mplayer != pl )
				{
					continue;
				}
												
				if(entry.is_looped == true)
				{
					pl.start();
					pl.setLooping(true);
				}
				else
				{
					pl.stop();   					
					pl.reset();
					mAudioEvents.remove(entry);
					mFreePlayersQueue.add(entry.mplayer);
				}
				return;
			}
		}
		finally
		{
			mPlayersMapLock.unlock();
		}
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call
	 * onCompletion for it.
	 */
	@Override
	public boolean onError(MediaPlayer pl, int what, int extra) 
	{
		Log.w(LOG_TAG, "AUDIO ERROR LISTENER");
		
		return true;
	}    
}
