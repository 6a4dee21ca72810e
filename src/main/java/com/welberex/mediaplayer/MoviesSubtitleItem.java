/*
 * Holds one subtitle cue, with its text and start and end times in seconds, and moves it through
 * intents as a Parcelable. writeToParcel and the Parcel constructor must read and write the fields
 * in the same order: text, start, then end. CREATOR rebuilds items when the player reads the
 * "subtitles" list.
 */
package com.welberex.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class MoviesSubtitleItem implements Parcelable
{
	public String text;
	public float  start;
	public float  end;
	
	/**
	 * The empty constructor lets callers fill the public fields directly.
	 */
	public MoviesSubtitleItem()
	{		
	}
	
	//create the object from a Parcel
    public MoviesSubtitleItem(Parcel source)
    {
    	text =  source.readString();
        start = source.readFloat();
        end =   source.readFloat();
    } 
    
	@Override
	public int describeContents() 
	{
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(text);
        dest.writeFloat(start);
        dest.writeFloat(end);
	}
 
    public static final Parcelable.Creator<MoviesSubtitleItem> CREATOR = new Parcelable.Creator<MoviesSubtitleItem>() 
    {
        public MoviesSubtitleItem createFromParcel(Parcel source) 
        {
            return new MoviesSubtitleItem(source);  //using parcelable constructor
         }
         public MoviesSubtitleItem[] newArray(int size) 
         {
        	 return new MoviesSubtitleItem[size];
         }
    };
}
