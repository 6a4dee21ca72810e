package com.welberex.socialconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welberex.GameView;

import java.util.Collection;
import java.util.Vector;

/** Менеджер подключений к социальным сетям
 */

public class SocialConnectMng {
	
	Activity m_activity = null;         ///<Дает доступ к настоящей Activity
	/**
	 * Null until SetNativeCaller is called; instances reading it earlier get null.
	 */
	GameView m_nativeCaller = null;	    ///<Дает доступ к классу, который принимает события
	
	private TwitterSC m_twitter = null;
		
	/**
	 * Lifecycle calls reach instances in registration order. The initial capacity of 2 grows as
	 * needed.
	 */
	private Collection<SocialConnectInstance> m_aSocialInstances = new Vector<SocialConnectInstance>(2);

	/** Конструктор
	 * @param _activity Положение указателя на настоящую Activity
	 */
	public SocialConnectMng(Activity _activity) {
		m_activity = _activity;
		
		GetTwitterSC();
	}
	
	/** Установка GameView 
	 * @param _nativeCaller Положение указателя на GameView
	 */	
	public void SetNativeCaller(GameView _nativeCaller) {
		m_nativeCaller = _nativeCaller;
	}
	
	/** Получение указателя на класс Twitter 
	 */	
	public TwitterSC GetTwitterSC() {
		// Created on the first call, which the constructor makes; it registers itself here.
		if (m_twitter == null)
			m_twitter = new TwitterSC(this);
		return m_twitter;
	}
	
	/** Регистрация подключения к социальной сети
	 * @param _instance Положение указателя на дочерний класс SocialConnectInstance
	 */
	boolean RegisterSocialInstance(SocialConnectInstance _instance) {
		return m_aSocialInstances.add(_instance);
	}
	
	/** Передает onCreate всем зарегистрированным подключениям
	 * @param _savedInstanceState сохраненное состояние Activity
	 */
	public void onCreate(Bundle _savedInstanceState) {
		// Instances registered after this call never receive onCreate.
		for (SocialConnectInstance _instance : m_aSocialInstances)
			_instance.onCreate(_savedInstanceState);
	}
	
	
	public void onStart() {
		for (SocialConnectInstance _instance : m_aSocialInstances)
			_instance.onStart();
	}
	
	public void onStop() {
		for (SocialConnectInstance _instance : m_aSocialInstances)
			_instance.onStop();
	}
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every instance receives every result, so each must ignore request codes it did not
    	// start.
    	for (SocialConnectInstance instance : m_aSocialInstances){
    		instance.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
	public void onSaveInstanceState(Bundle outState) {
    	for (SocialConnectInstance instance : m_aSocialInstances){
    		instance.onSaveInstanceState(outState);
    	}
	}
}
