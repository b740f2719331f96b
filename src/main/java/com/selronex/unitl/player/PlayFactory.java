/*
 * Returns a player singleton chosen by play type.
 */
package com.selronex.unitl.player;

import android.content.Context;

import com.selronex.unitl.player.IPlayer.PLAY_TYPE;

public class PlayFactory {
	private static IPlayer _Player;
	
	/**
	 * For a play type that matches neither branch, the call returns the player stored by an
	 * earlier call, or null if there was none.
	 */
	public static IPlayer getInstance(Context context,PLAY_TYPE playType){
		if(playType == PLAY_TYPE.IFlyTTS){
			_Player = IFlyTTS.getInstance(context);
		}else if(playType == PLAY_TYPE.MP3){
			_Player = MP3Player.getInstance(context);
		}
		
		return _Player;
	}

}
