package com.welberex.socialconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welberex.GameView;

/** Базовый класс подключения к социальной сети, регистрируемый в SocialConnectMng.
 */

abstract class SocialConnectInstance {
	/** Получить настоящую Activity запущенного приложения
	 */
	protected Activity GetActivity() {
		return m_mng.m_activity;
	}		

	/**  Получить класс, который принимает события 
	 */
	protected GameView GetNativeCaller() {
		return m_mng.m_nativeCaller;
	}
	
	/** Конструктор
	 * @param mng Положение указателя на порождающий класс
	 */
	public SocialConnectInstance(SocialConnectMng mng) 
	{
		// Without a manager the instance is not registered and m_mng stays null, so GetActivity
		// and GetNativeCaller cannot be used.
		if (mng == null)
			return;
		
		m_mng = mng;
		
		// Регистрация класса на менеджере
		m_mng.RegisterSocialInstance(this);
	}
	
	// Вместилище для указателя на порождающий класс
	private SocialConnectMng m_mng;	
	
	public abstract void onCreate(Bundle savedInstanceState);
	public abstract void onStart();
	public abstract void onStop();
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onSaveInstanceState(Bundle outState);
}
