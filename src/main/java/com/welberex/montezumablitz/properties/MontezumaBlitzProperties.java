/*
 * Collects the game's key-value properties into one Bundle built in the constructor, drawing on
 * string resources, package info and the activity's unique id. Each resource name in KEYS is read
 * and stored under its dotted property key when the value is not empty. The app version and device
 * id are added in all cases. The texture compression type is added on the first call to Properties
 * or PropertiesKeys, falling back to "uni" when the pack manager reports none. PropertiesValues
 * returns values in the same order as PropertiesKeys.
 */
package com.welberex.montezumablitz.properties;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welberex.AppData;
import com.welberex.AppProperties;
import com.welberex.montezumablitz.MontezumaBlitzActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MontezumaBlitzProperties implements AppProperties {

	/**
	 * Maps string resource names (left) to the property keys their values are stored under
	 * (right).
	 */
	private static final Map<String, String> KEYS = new HashMap<String, String>(){{
		put("welberexServicesHttp", "services.path");
		put("welberexServicesProtocolVersion", "services.protocol.version");
		put("downloadableServicesHttp", "downloadable.services.path");
		put("downloadableAppId", "downloadable.app.id");
		put("downloadableResourcesMinVersion", "downloadable.resources.min.version");
	}};
	
	private static final String DEFAULT_TEXTURE_COMPRESSION_TYPE = "uni";
	private static final String TEXTURE_COMPRESSION_TYPE_KEY = "texture.compression.type";	
	private static final String APP_VERSION_KEY = "app.version";
	private static final String DEVICE_ID_KEY = "device.id";
	
	private MontezumaBlitzActivity m_activity = null;
	private Bundle m_properties = null;
	
	public MontezumaBlitzProperties(MontezumaBlitzActivity activity)
	{
		m_activity = activity;
		m_properties = new Bundle();
		for(String key : KEYS.keySet())
		{
			String value = StringValue(key);
			if(!value.isEmpty())
				m_properties.putString(KEYS.get(key), value);
		}
		m_properties.putString(APP_VERSION_KEY, AppVersion());
		m_properties.putString(DEVICE_ID_KEY, UniqueId());
	}
	
	@Override
	public Bundle Properties() {
		// The type is fetched once and then cached in the bundle, since later calls find the key
		// already present.
		if(CheckTextureCompressionType() == false)	
			m_properties.putString(TEXTURE_COMPRESSION_TYPE_KEY, TextureCompressionType());
		return m_properties;
	}

	@Override
	public String[] PropertiesKeys() {
		if(CheckTextureCompressionType() == false)	
			m_properties.putString(TEXTURE_COMPRESSION_TYPE_KEY, TextureCompressionType());		
		Set<String> keys = m_properties.keySet();
		
		return keys.toArray(new String[keys.size()]);
	}

	@Override
	public String[] PropertiesValues() {
		// Keys and values come from one keySet snapshot, so values[i] belongs to keys[i].
		String[] keys = PropertiesKeys();
		String[] values = new String[keys.length];
		for(int i=0; i<keys.length; ++i)
			values[i] = m_properties.getString(keys[i]);
		
		return values;
	}

	private String StringValue(String stringId){
		// Without an activity the empty string is returned, which the constructor treats as an
		// absent value.
		if(m_activity != null){
			int id = 
					m_activity.getResources().getIdentifier(stringId,"string",m_activity.getPackageName());
			String string = m_activity.getResources().getString(id);			
			if(string != null)
				return string;
		}
		return "";
	}	
	
	private String AppVersion(){
		String strOutVer = "";
		if(m_activity != null){
			try {
				PackageInfo pInfo = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0);
				// If the package lookup fails, the stack trace is printed and the empty version
				// string is kept.
				strOutVer = pInfo.versionName;
			} 
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return strOutVer;
	}	
	
	private Boolean CheckTextureCompressionType()
	{
		if(m_properties == null)
			return false;
		return (m_properties.getString(TEXTURE_COMPRESSION_TYPE_KEY) == null) ? false : true;
	}
	
	private String TextureCompressionType()
	{
		String compressionType = AppData.GetPackFilesManager().GetTextureName();
		if(compressionType == null || compressionType.isEmpty())
			compressionType = DEFAULT_TEXTURE_COMPRESSION_TYPE;
		return compressionType;
	}
	
	private String UniqueId() {
		return m_activity != null ? m_activity.GetUniqueId() : "";
	}
}
