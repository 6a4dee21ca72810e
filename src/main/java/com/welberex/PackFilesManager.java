package com.welberex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Display;

import com.welberex.obb.OBBSupportHelper;
import com.welberex.obb.XAPKFile;
import com.welberex.obb.XAPKFileColl;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.pelrovia.zge.AssetsFileDescriptorData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class is responsible for platform specific asset files manager
 * 
 */
@SuppressLint("WorldReadableFiles")
public class PackFilesManager {
	
	private XAPKFileColl m_xAPKS;
	
	private ZipResourceFile mExpansionFile = null;
	private Context mContext = null;
	private String mDataFolder = null;
	private String mUpdatableResourcesDataFolder = null;
	private String mResolution = null;
	private String mUrlResolution = null;
	private String mTexturesName = null;
	private int mTexturesType = ETC_TEXTURE;
	private int mPlatformType = 0;
	private Point mResolutions[] = null;
	private Point mResSize[] = null;
	private String mDisplayResolution = null;
	private Map<String, String []> mAssetsFiles = new HashMap<String, String []>();
	private Map<String, AssetFileDescriptor> mAssetsFileDescriptors = new HashMap<String, AssetFileDescriptor>();

	private static final String LOG_TAG = "Pack Files Manager";

	static XAPKFile[] GetXApkFiles(Context context)
	{
		int version = 0;
		try
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pi.versionCode;
		}
		catch(PackageManager.NameNotFoundException ex)
		{
			Log.e(LOG_TAG, "Failed to get PackageInfo");
			ex.printStackTrace();
		}
		
		Bundle bundle = GameActivity.GetAppMetadata(context);
		if(bundle == null)
		{
			Log.e(LOG_TAG, "Failed to get PackageInfo: Metadata is null");
			bundle = new Bundle();
		}
		
		// Manifest metadata may override each expansion version; otherwise, as with no metadata at
		// all, the main file takes the app versionCode and the patch 0, none expected (as
		// HasExpansionPatch reads it). A missing size defaults to -1.
		XAPKFile[] xAPKS = {
			new XAPKFile(
					true, // true signifies a main file
					bundle.getInt("EXPANSION_VERSION_CODE_MAIN", version),
					bundle.getInt("EXPANSION_SIZE_MAIN", -1)
					),
			new XAPKFile(
					false, // false signifies an patch file
					bundle.getInt("EXPANSION_VERSION_CODE_PATCH", 0),
					bundle.getInt("EXPANSION_SIZE_PATCH", -1)
					)
		};
		
		return xAPKS;
	}
	
	public void Init(Context context)
	{
		mContext = context;
		if(SupportedFeaturesHelper.isApkExpansionsSupported())
		{
			// m_xAPKS is built only when expansions are supported; its uses are guarded by the
			// same check.
			m_xAPKS = new XAPKFileColl(GetXApkFiles(mContext));
		}
		
	}
	
	public String GetResolution()
	{
		return mResolution;
	}
	
	public String GetAppDataDir()
	{
		return mContext.getFilesDir().getAbsolutePath()+"/";
	}
	
	private String GetAppDataSDFolder()
	{
		File dataFolder = mContext.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so internal storage
		// is used instead.
		return (dataFolder != null) ? dataFolder.getAbsolutePath() : mContext.getFilesDir().getAbsolutePath();
	}
	
	public String GetDataSDFolderForUpdatableResources()
	{
		if (mUpdatableResourcesDataFolder == null) {
			mUpdatableResourcesDataFolder = GetAppDataSDFolder()+"/updatable_resources/";
		}
		return mUpdatableResourcesDataFolder;
	}
	
	public String GetTextureName()
	{
		return mTexturesName;
	}

	public String GetDataFolder()
	{
		if (mDataFolder != null) {
			return mDataFolder;
		}
		
		final Resources res = mContext.getResources();
		
		String versionName = null;
		try {
			PackageInfo packInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return mDataFolder;
		}

		// The resolution is part of the cached path, so the first call must come after
		// SetUpAndCheckResolutions. A failed package lookup returns null and leaves the cache
		// empty, so the next call tries again.
		mDataFolder = GetAppDataSDFolder()+"/"+versionName+"/"+res.getString(R.string.app_name)+"/data/"+mResolution+"/";
		return mDataFolder;
	}

	private void InitDataDirectory()
	{
		String sdcardpath = GetDataFolder();
		Log.w("GameActivity", "sdcardpath : "+sdcardpath);
		File folder = new File(sdcardpath);
		folder.mkdirs();
		if(folder.exists() == false)
			Log.w("GameActivity", "ERROR : Resources directory not created!");
	}
	
	
	private void InitDataDirectoryForUpdatableResources()
	{
		String sdcardpath = GetDataSDFolderForUpdatableResources();
		Log.w("GameActivity", "sdcardpath for updatable resources: "+sdcardpath);
		File folder = new File(sdcardpath);
		folder.mkdirs();
	}
	
	private boolean ValidateVersionPair(String filename)
	{
		// Only a canonical "major.minor" name passes. "1.2" passes, while "01.2" (it round-trips
		// to "1.2"), "1.2.3" and "1.x" fail.
		String parts[] = filename.split("\\.");
		if (parts.length != 2) {
			return false;
		}
		
		int ver_major = 0, ver_minor = 0;
		try {
			ver_major = Integer.parseInt(parts[0]);
			ver_minor = Integer.parseInt(parts[1]);
		}
		catch (NumberFormatException e) {
			return false;
		}
		
		String ver_string = ver_major + "." + ver_minor;
		if (filename.equals(ver_string)) {
			return true;
		}
		return false;
	}
	
	private void DeleteDirectoryRecursive(File directory)
	{
		Log.v("engine", "Clearing directories" + directory.getAbsolutePath());
		if (directory.isDirectory()) {
			File[] children = directory.listFiles();
			// Children go first because File.delete fails on a non-empty directory.
			for (File f: children) {
				DeleteDirectoryRecursive(f);
			}
		}
		directory.delete();
	}
	
	public void CleanUpDataDirectory()
	{
		File fsdata = new File(GetAppDataSDFolder());
		if (fsdata.exists()) {
			// When expansions are used, folders named like an app version are removed from the
			// external files directory.
			File[] filesNames = fsdata.listFiles();
			for (File f: filesNames) {
				if (ValidateVersionPair(f.getName())) {
					DeleteDirectoryRecursive(f);
				}
			}
		}
	}

	public void PrepareDataDirectory(){
		if(!SupportedFeaturesHelper.isApkExpansionsSupported()) {
			InitDataDirectory();
		} else {
			// Expansion builds create no versioned data folder and instead remove old
			// version-named ones.
			CleanUpDataDirectory();
		}
		if (SupportedFeaturesHelper.isResourcesUpdatable())
		{
			InitDataDirectoryForUpdatableResources();
		}
	}

	/*
	 * Checks if at least one localized pack file is required
	 * 
	 * @param urls - urls to datapack files for specific resolution, null when the resources
	 *               define none, so that no pack is needed
	 * @return true if any of the packs requires download, otherwise it returns false
	 */
	public boolean CheckIfNeedToDownloadAnyPackFile(String[] urls)
	{
		boolean retval = false;
		for(int i = 0; urls != null && i <urls.length; i++)
		{
			// The loop stops at the first pack that is needed.
			retval = IsNeedFile(urls[i]);
			if(retval == true)
				break;
		}
		return retval;
	}
	
	/*
	 * Returns absolute path to the specified filename
	 * 
	 * @param filename - filename to create path for
	 * @return An absolute path to the specified filename
	 */
	public String GetDestinationFileName(String filename)
	{
		return GetDataFolder() + filename;
	}
	
	/*
	 * Returns absolute path to the specified filename in updatable resources folder
	 * 
	 * @param filename - filename to create path for
	 * @return An absolute path to the specified filename
	 */
	public String GetDestinationFilePathForUpdatableResources(String filename) {
		return GetDataSDFolderForUpdatableResources() + filename;
	}
	
	public String GetFileNameWithoutExtension(String filename)
	{
		int lastDotIndex = filename.lastIndexOf('.');
		// This returns "" when there is no dot, the dot is first, or the dot is last. For example,
		// "a.b.afgpack" gives "a.b" and ".afgpack" gives "".
		if(lastDotIndex > 0 && lastDotIndex <= filename.length() - 2)
			return filename.substring(0, lastDotIndex);
		return "";
	}

	
	/*
	 * Returns extension of the file
	 * 
	 * @param filename - path to the file
	 * @return File's extension without '.' character, for example filename="data.zip" method will return "zip", for empty extension it will return ""
	 */
	public final String GetFileExtension(String filename)
	{
		int lastDotIndex = filename.lastIndexOf('.');
		// A trailing dot gives "", and ".afgpack" gives "afgpack".
		if(lastDotIndex >= 0)
			return filename.substring(lastDotIndex + 1);
		return "";
	}
	
	/*
	 * Returns resolution string used in urls
	 * 
	 * @return url resolution if it is set, otherwise the display based resolution
	 */
	public String GetDataResolution()
	{
		if(mUrlResolution != null)
			return mUrlResolution;
		return mResolution;
	}
	
	public String GetTexturesName()
	{
		return mTexturesName;
	}
	
	
	public void SetUpGLExtensionsString(String gl_extenstions)
	{
		mTexturesType = GetTextureCompressionType(gl_extenstions);
		// Type 0 (no known extension) and ETC both map to "uni"; higher types index TEXTURE_NAME
		// by type-1, so PVRTC 2 gives "pvr", ATC 3 "atc" and DXT 4 "dxt". Reordering the constants
		// or the array breaks this pairing.
		mTexturesName = (mTexturesType <= ETC_TEXTURE) ? TEXTURE_NAME[0] : TEXTURE_NAME[mTexturesType - 1];
		
		Log.w("GameActivity", "--------- setup textures for activity tcType:"+mTexturesType+" tcName:"+mTexturesName);
	}
	
	private static final int ETC_TEXTURE = 1;
	private static final int PVRTC_TEXTURE = 2;
	private static final int ATC_TEXTURE = 3;
	private static final int DXT_TEXTURE = 4;
	
	private static final Map<String, Integer> textureCompressionTypes = new HashMap<String, Integer>();
	static {
		textureCompressionTypes.put("GL_OES_compressed_ETC1_RGB8_texture", ETC_TEXTURE);
		textureCompressionTypes.put("GL_IMG_texture_compression_pvrtc", PVRTC_TEXTURE);
		textureCompressionTypes.put("GL_AMD_compressed_ATC_texture", ATC_TEXTURE);
		textureCompressionTypes.put("GL_EXT_texture_compression_s3tc", DXT_TEXTURE);
	};
	
	private static String [] TEXTURE_NAME = {"uni", "pvr", "atc", "dxt"};
	
	
	public int GetTextureCompressionType(String gl_extensions)
	{
		String[] extensions = gl_extensions.split(" ");
		int val=0;
		for(int k=0; k<extensions.length; k++)
		{
			Log.w("GL","................GL_EXTENSION: <"+extensions[k]+">");
			Integer type = textureCompressionTypes.get(extensions[k]);
			if (type != null) {
				// ETC (1) is kept, but the scan goes on in case a stronger format follows. The
				// first match above 1 ends the scan, so among PVRTC, ATC and DXT the one listed
				// first by the driver wins. If nothing matches, the result is 0.
				val = type;
				if (val > ETC_TEXTURE)
					break;
			}
			
		}
		Log.w("GL","................TEXTURE COMPRESSION: "+val);
		return val;	
	}
	
	/*
	 * Checks if there is a need of downloading and unpacking pack file.
	 * 
	 * @param urlname - path to the pack file to download
	 * @return true if 
	 * <li> file doesn't exists on this device
	 * <li> file is localized but needs to be downloaded
	 * otherwise it returns false 
	 */
	public boolean IsNeedFile(String urlname)
	{
		//use try catch clause, to protect application from any unresolved exception
		try
		{
		//check supported language
		String lang = GetSupportedLanguage();
		
		if(mUrlResolution != null)
			mResolution = mUrlResolution;

		//only packs for the current resolution or audio packs are needed
		if(!urlname.contains("/"+mResolution+"/") && !urlname.contains("dataAudio"))
			return false;

		String filename = urlname.substring(urlname.lastIndexOf('/') + 1);

		String destination_localfile = GetDestinationFileName(filename);
		
		File g = new File(destination_localfile);
	    if (!g.exists())//doesn't exists on the device
	    {
	    	String srcfilename = g.getName();
	    	String baseName = GetFileNameWithoutExtension(srcfilename);
	    	//check if pack file is localized, if it is and system not supported by that file than dont download it
			if((baseName.lastIndexOf(".") != -1 && GetFileExtension(srcfilename).compareToIgnoreCase("afgpack") == 0 &&
		       !baseName.endsWith(lang)))
				return false;
	    		    
			Log.v("engine", "Need to download file " + destination_localfile);
			
	        return true;
	    }
	    return false;
		}
		catch(Exception e)
		{
		}
	    return false;	   
	}
	
	/*
	 * Returns string ID of device's language.
	 * 
	 * @return String representation of device's language. For example "en", "de", "jp".
	 */
	public String GetSupportedLanguage()
	{
		Locale locale = mContext.getResources().getConfiguration().locale;
        String country = locale.getCountry().toLowerCase(locale);
        String language = locale.getLanguage().toLowerCase(locale);
        // Language and country are joined without a separator, for example "pt" and "BR" give
        // "ptbr". The fallback order is this form, then the language alone, then "en".
        if(IsLanguageSupported(language + country))
        	return language + country;
        if(IsLanguageSupported(language))
        	return language;
        return "en";
	}
	
	/*
	 *  Check if game data package supports <b>specified</b> language.
	 * 
	 * @param languageCode - id of the language, for example for English - "en", for German - "de"
	 * You may specify language id for your package by putting file 
	 * localization.languageId.afgpack inside data folder.
	 */
	public boolean IsLanguageSupported(String languageCode)
	{
		if(!SupportedFeaturesHelper.isApkExpansionsSupported() && !SupportedFeaturesHelper.isOBBPacksSupported())
		{
	    	// Without expansion or OBB packs, "en" is always reported as supported, and other
	    	// codes are matched against pack URLs as ".<code>.afgpack".
	    	if(languageCode.compareToIgnoreCase("en") == 0)
	    		return true;
	    	String urls[] = ResValuesManager.getUrls(mContext, this);
	    	if(urls != null)
	    	{    	
		    	String inmatch;
		    	try
		    	{
		    		inmatch = "."+languageCode+".afgpack";
		    	}
		    	catch(Throwable t)
		    	{
		    		inmatch = null;
		        	Log.e(LOG_TAG, t.getMessage());
		        	t.printStackTrace();
		    	}
		    	if(inmatch != null)
		    	{
		    		for(int j = 0 ; j < urls.length; j++)
		    		{
			    		if(urls[j].indexOf(inmatch) != -1)
			    			return true;
		    		}
		    	}
	    	}
	    	else
	    	{
	    		try 
	    		{    		
		    		if ((GetAssetFileDescriptor("localization." + languageCode+".afgpack", null) != null) ||
		    			(GetAssetFileDescriptor("localization." + languageCode, null) != null) ||
		    			(GetAssetFileDescriptor("retina_localization." + languageCode, null ) != null ))
		    			return true;
	    		} 
	    		catch (IOException e) 
	    		{
	    		}
	    	}
		}
		else
		{
			try
			{
				return (GetAssetFileDescriptor("localization." + languageCode+".afgpack", null) != null) ||
					(GetAssetFileDescriptor("localization." + languageCode, null) != null) ||
					(GetAssetFileDescriptor("retina_localization." + languageCode, null ) != null );
			}
			catch (IOException e)
			{
			}
		}
    	return false;
	}
	
	/*
	 * @return device's language code, for example "en", "de", "jp".
	 */
	public String GetActualLanguage()
	{
		Locale locale = mContext.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// A locale with an empty language falls back to "en".
		if(language.length() > 0) return language;
		return "en";
	}
	
	public boolean IsDataReady()
	{
        boolean rawDataIncluded = false;
        
        try {
        	rawDataIncluded = GameResourcesHasher.IsRawDataIncludedInProject(mContext.getAssets().list("Files"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		      
		// Raw data bundled under assets "Files" makes the data ready without any pack or expansion
		// check.
		if (rawDataIncluded)
		{
			return true;
		}
		
		if(SupportedFeaturesHelper.isApkExpansionsSupported())
		{
			// This depends on Init having built m_xAPKS.
			if(OBBSupportHelper.IsExpansionFilesDelivered(mContext, m_xAPKS.GetXApksArray()))
			{
				return true;
			}			
			return false;
        }
		else
		{
			return !CheckIfNeedToDownloadAnyPackFile(ResValuesManager.getUrls(mContext, this));
		}
	}
	
	
	private final ParcelFileDescriptor GetParcelFilDescriptor(File file, int mode) throws IOException
	{
		return ParcelFileDescriptor.open(file, mode);
	}
	
	private final void InitExpansionFile() throws IOException
	{
		if(mExpansionFile == null)
		{
			if(SupportedFeaturesHelper.isApkExpansionsSupported())
			{
				// The expansion zip is opened once per instance; while it stays null, each call
				// tries again. m_xAPKS exists only when expansions are supported, which this
				// branch checks.
				mExpansionFile = APKExpansionSupport.getAPKExpansionZipFile(mContext, m_xAPKS.GetXApk(true).mFileVersion, m_xAPKS.GetXApk(false).mFileVersion);
			}
			else
			if(SupportedFeaturesHelper.isOBBPacksSupported())
				mExpansionFile = APKExpansionSupport.getResourceZipFile(new String [] {GetDestinationFileName("main.obb")});
		}
	}

	private String findMovieByName(String name) throws IOException {
		// The first movie whose name starts with "name." wins; for example "intro" matches
		// "intro.mp4".
		String prefix = name + ".";
		String movies[] = mContext.getAssets().list("Movies");
		for(int i = 0; i < movies.length; ++i) {
			String fileName = movies[i];
			if(fileName.startsWith(prefix)) {
				return "Movies/" + fileName;
			}
		}
		return new String();
	}
	
	/*
	 * Looks the file up in the data folder, by the given path, in the updatable resources folder,
	 * in the expansion file, in the apk assets and among the movies, in this order.
	 * 
	 * @param filename - name of the file to open
	 * @param folder - subfolder of the "Files" assets folder, or null
	 * @return an AssetFileDescriptor representing the file (or null if it is not found) 
	 * @throws IOException When the file can't be opened.
	 */
	public final AssetFileDescriptor GetAssetFileDescriptor(String filename, String folder) throws IOException
	{
		// The lookup order is: the versioned data folder, filename as a path, updatable resources,
		// the expansion file, APK assets, then Movies. The first readable hit wins.
		String destination_localfile = GetDestinationFileName(filename);
		
		Log.v("pack man", "folder " + destination_localfile);
		
		File g = new File(destination_localfile);
		
		Log.v("pack man", "folder " + g.exists() + "read " + g.canRead());
		
		if (g.exists() && g.canRead())
			return new AssetFileDescriptor(GetParcelFilDescriptor(g, ParcelFileDescriptor.MODE_READ_ONLY), 0, g.length());
		
		g = new File(filename);
		
		Log.v("pack man", "folder " + g.exists() + "read " + g.canRead());
		
		if (g.exists() && g.canRead())
			return new AssetFileDescriptor(GetParcelFilDescriptor(g, ParcelFileDescriptor.MODE_READ_ONLY), 0, g.length());
		
		if(SupportedFeaturesHelper.isResourcesUpdatable()) {
			String path = GetDestinationFilePathForUpdatableResources(filename);
			g = new File(path);
			if (g.exists() && g.canRead())
				return new AssetFileDescriptor(GetParcelFilDescriptor(g, ParcelFileDescriptor.MODE_READ_ONLY), 0, g.length());
		}
		
		InitExpansionFile();
		
		if(mExpansionFile != null) {
			Log.d("TAG", "Filename b4:" + filename);
			Log.d("TAG", "upd_res:" + this.GetDataSDFolderForUpdatableResources());
			// Expansion zip entries are relative names, so the updatable-resources prefix is
			// stripped from absolute paths before lookup.
			if (filename.contains(this.GetDataSDFolderForUpdatableResources())) {
				filename = filename.replace(this.GetDataSDFolderForUpdatableResources(), "");
			}
			Log.d("TAG", "Filename after:" + filename);
			AssetFileDescriptor mExpansionFileDescriptor = 
					mExpansionFile.getAssetFileDescriptor(filename);
			if(mExpansionFileDescriptor != null)
				return mExpansionFileDescriptor;
		}

		if(folder != null) {
			folder = "Files/" + folder;
		} else {
			folder = "Files";
		}
		// Each asset folder is listed only once and the listing is kept for the life of this
		// object, so assets added later are not seen.
		if(!mAssetsFiles.containsKey(folder)) {
			mAssetsFiles.put(folder, mContext.getAssets().list(folder));
		}
		
		String fullName = folder + "/" + filename;
		try {
			boolean found = false;
			String files[] = mAssetsFiles.get(folder);
			for(int i = 0; i < files.length; ++i) {
				if(files[i].equals(filename)) {
					found = true;
					break;
				}
			}
			if(found) {
				return mContext.getAssets().openFd(fullName);
			} else {
				Log.d("TAG", "File not found in apk/assets: " + fullName);
			}
		} catch (FileNotFoundException e) {
			Log.d("TAG", "File compressed in apk/assets: " + fullName);
		}

		String movie = findMovieByName(filename);

		if(!movie.isEmpty()) {
			try {
				return mContext.getAssets().openFd(movie);
			} catch (FileNotFoundException e) {
				Log.d("TAG", "Unable to open movie file: " + movie);
			}
		}

		return null;
	}

	// Opens a file as an InputStream
	public final InputStream GetAssetFileInputStream(String filename, String folder) throws IOException
	{
		AssetFileDescriptor descr = GetAssetFileDescriptor(filename, folder);
		if (descr != null)
			return descr.createInputStream();

		if(folder != null)
			folder = "Files/" + folder;
		else
			folder = "Files";
		// AssetManager.open also reads compressed assets that openFd rejects. It throws when the
		// file is absent instead of returning null.
		return mContext.getAssets().open(folder + "/" + filename);
	}
	
	
	public final AssetFileDescriptor GetAssetFileDescriptorByName(String filename, boolean log)
	{
		// A null result is stored but reads back as a miss, so files not found are looked up again
		// on every call. Cached descriptors are shared between callers.
		AssetFileDescriptor descr = mAssetsFileDescriptors.get(filename);
		if(descr != null)
			return descr;
		
        try 
        {
        	AssetFileDescriptor res = GetAssetFileDescriptor(filename, null);
        	mAssetsFileDescriptors.put(filename, res);
        	return res;
        	
		} catch (IOException ex) 
		{			
			if(log)
			{
				Log.w(LOG_TAG, "GetAssetFileDescriptor exception---------------------- "+filename);
				ex.printStackTrace();	
			}
			
		} catch (NullPointerException ex)
		{
			Log.e(LOG_TAG, "NullPointerException at GetAssetFileDescriptorByName " + filename + " : " + ex.getMessage());
			ex.printStackTrace();
		}
		return null;
	}
	
	/*
	 * Opens a file descriptor for the given name and stores it in the descriptors cache
	 * 
	 * @param source - name of the file to open
	 */
	public final AssetFileDescriptor GetAssetFileDescriptorForClose(String source)
	{
		try {
        	AssetFileDescriptor res = GetAssetFileDescriptor(source, null);
        	// This always reopens and replaces any cached descriptor for the name.
        	mAssetsFileDescriptors.put(source, res);
        	return res;        	
		} catch (IOException ex) {
			Log.w("gameview", "GetAssetFileDescriptor exception---------------------- "+source);
			ex.printStackTrace();
		}
		return null;
	}
	
	public AssetsFileDescriptorData GetAssetsFileDescriptorData(String filename) {
		AssetFileDescriptor descriptor = GetAssetFileDescriptorByName(filename, true);
		if (descriptor != null) {
			AssetsFileDescriptorData data = new AssetsFileDescriptorData();
			// Offset and length are needed because the descriptor may cover a whole APK or zip
			// with the file inside it.
			data.FD = descriptor.getFileDescriptor();
			data.Offset = descriptor.getStartOffset();
			data.Length = descriptor.getLength();
			return data;
		}
		return null;
	}

	boolean IsPlatformResourcesAvaible(int[] arr, int value)
	{
		for(int i = 0; i < arr.length; i++)
		{
			if(arr[i] == value) return true;
		}
		return false;
	}
	
	String GetDisplayResolutionString()
	{
		return mDisplayResolution;
	}
	
	
	public boolean SetUpAndCheckResolutions(Activity activity)
	{
		//get resolutions set defined in resources
		int [] resolutions = ResValuesManager.getResolutions(mContext);
		
		//get resolution sizes
		int [] resourcesSize = ResValuesManager.getResourcesSize(mContext);
		
		//store as coordinates
		int platformCoordsArr[] = new int[resolutions.length / 2 + 1];
		// Each array gets one slot per width/height pair plus a spare last slot for an unlisted
		// display. For example, {800,480,1280,720} gives 2 pairs and arrays of length 3, with
		// index 2 spare.
		mResolutions = new Point[resolutions.length / 2 + 1];
		mResSize = new Point[resolutions.length / 2 + 1];
		for(int i = 0 ; i < resolutions.length / 2; i++)
		{
			mResolutions[i] = new Point(resolutions[i * 2], resolutions[i * 2 + 1]);
			mResSize[i] = new Point(resourcesSize[i * 2], resourcesSize[i * 2 + 1]);
			platformCoordsArr[i] = i;
		}
		
		//get devices display resolution
		Display display = activity.getWindowManager().getDefaultDisplay();
		Integer width; Integer height;
		
		Integer bigVal = Math.max(display.getWidth(), display.getHeight());
		// The first configured width is the smallest supported long side. A smaller display gets a
		// blocking dialog that finishes the activity, and this method returns false without
		// setting mResolution.
		if(bigVal < mResolutions[0].x) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(mContext.getString(R.string.wrong_resolution_message))
					.setCancelable(false)
					.setPositiveButton(mContext.getString(R.string.wrong_resolution_button), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							activity.finish();

						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		}
		
		bigVal = Math.max(display.getWidth(), display.getHeight());
		Integer smallVal = Math.min(display.getWidth(), display.getHeight());
		
		if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			width = smallVal;
			height = bigVal;
		}
		else
		{
			width = bigVal;
			height = smallVal;
		}

		// From here bigVal and smallVal hold the orientation-adjusted width and height, not the
		// larger and smaller side.
		bigVal=width;
		smallVal=height;
		mDisplayResolution = width.toString() + "x" + height.toString();
		
		//get type of platform device belongs to
		if(mResolutions[0].x != 0 || mResolutions[0].y != 0)
		{
			mPlatformType = -1;
			for(int i = 0 ; i < mResolutions.length - 1; i++)
			{
				if(width == mResolutions[i].x && height == mResolutions[i].y)
				{
					mPlatformType = i;
					break;
				}
			}
		}
		else
		{
			mPlatformType = 0;
		}
				
		if(mPlatformType == -1)
		{//unknown resolution: use the display resolution with the resource size of the last known one
			mPlatformType = mResolutions.length - 1;

			mResolutions[mPlatformType] = new Point(bigVal, smallVal);
			// This reads the slot before the spare one, so at least one resolution pair must be
			// configured.
			mResSize[mPlatformType] = new Point(mResSize[mPlatformType - 1].x, mResSize[mPlatformType - 1].y);
		}		
		
		if(platformCoordsArr.length != 0)
		{
			// This picks the highest index at or below mPlatformType that appears in
			// platformCoordsArr. That array lists 0..n-1 for n pairs, and its spare entry stays 0.
			for(int i=mPlatformType; i>=0; i--)
			{
				if(IsPlatformResourcesAvaible(platformCoordsArr, i))
				{
					mPlatformType = i;
					break;
				}
			}
		}
		else
		{
			mPlatformType = 0;
		}

		String[] urlsResolutions = ResValuesManager.getUrlsResolutions(mContext);
		if(urlsResolutions != null)
			mUrlResolution = mPlatformType < urlsResolutions.length ? urlsResolutions[mPlatformType] : urlsResolutions[urlsResolutions.length - 1];
		mResolution = mResolutions[mPlatformType].x+"x"+mResolutions[mPlatformType].y;
		
		Log.w("PackFilesManager", "Platform type=" + mPlatformType + " width=" + mResolutions[mPlatformType].x + " height=" + mResolutions[mPlatformType].y);	
		
		return true;
	}
	
	public int GetTexturesType()
	{
		return mTexturesType;
	}
	
	public int GetPlatformType()
	{
		return mPlatformType;
	}
	
	Point GetPlatformResourceSize()
	{		
		// This is valid only after SetUpAndCheckResolutions has filled mResSize.
		return mResSize[mPlatformType];
	}

}
