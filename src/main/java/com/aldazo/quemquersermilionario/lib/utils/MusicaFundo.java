/*
 * Plays the game's audio through one shared instance: a looping background track in mp, a looping
 * countdown track in mp_contra, one-shot effects through MediaPlayer and a tick sound through a
 * SoundPool. Playback needs two database flags and a saved app state that reads "open". Effects
 * pause the background track and restart it from their completion callback, and start() does
 * nothing while the countdown track plays. The instance listens to preference changes: saving the
 * app state as closed stops both looping tracks, and saving it as open resumes music that was
 * playing before.
 */
package com.aldazo.quemquersermilionario.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;

public class MusicaFundo implements MediaPlayer.OnErrorListener, SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * Built eagerly when the class loads, so App.getContext() must already return a context before
   * MusicaFundo is first referenced.
   */
  private static MusicaFundo instance = new MusicaFundo();
  private MediaPlayer mp;
  /**
   * Countdown track; tocaContraRelogio releases and rebuilds it on each call, and
   * paraContraRelogio releases it.
   */
  private MediaPlayer mp_contra;
  private static final float FLOAT_VOLUME_MAX = 1.0f;
  public static final int SOM_ERRADO = 1;
  public static final int SOM_CORRETO = 2;
  public static final int SOM_VENCEDOR = 3;
  public static final int SOM_TICK = 4;
  private SoundPool soundPool;
  /**
   * Id of the tick sound preloaded into soundPool by the constructor and played by playTick.
   */
  private final int soundID;
  /**
   * Set only after a successful mp.start() and cleared by pause, stop or an effect; start() does
   * nothing while it is true.
   */
  public boolean isPlaying = false;
  public boolean isPlayingCR = false;
  /**
   * Whether the background track was running when the last effect began, read by that effect's
   * completion listener.
   */
  boolean wasPlaying = false;
  /**
   * Static so it survives the close/open transition handled in onSharedPreferenceChanged.
   */
  private static boolean wasPlayingBeforePreferencesChanges = false;

  private MusicaFundo() {
    try {
      if (this.mp == null || !this.mp.isPlaying()) {
        configuraMP(R.raw.som_fundo);
      }
    } catch (Exception e) {
      configuraMP(R.raw.som_fundo);
    }

    instance = this;
    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    soundID = soundPool.load(App.getContext(), R.raw.som_tick, 1);
    PreferencesManager.registerOnSharedPreferenceChangeListener(this);
  }

  /**
   * Both checks need the database flag to be exactly "1" and the saved app state to be "open"; a
   * missing state reads as "closed", so nothing plays until the state is saved as open.
   */
  private static boolean canPlaySound() {
    return App.DB().getValue("isSonsJogoOn").equals("1") &&
        ("" + PreferencesManager.getSavedValue(PreferencesManager.APP_STATE, "closed")).equals("open");
  }

  private static boolean canPlayMusic() {
    return App.DB().getValue("isMusicaOn").equals("1") &&
        ("" + PreferencesManager.getSavedValue(PreferencesManager.APP_STATE, "closed")).equals("open");
  }

  /**
   * Only the background resource goes to mp; any other id builds mp_contra. Both players loop and
   * report errors to onError.
   */
  private void configuraMP(final int id) {
    try {
      if (id == R.raw.som_fundo) {
        mp = MediaPlayer.create(App.getContext(), id);
        // MediaPlayer.create returns null on failure, so creation is tried once more before giving
        // up and leaving the field null.
        if (mp == null) {
          mp = MediaPlayer.create(App.getContext(), id);
          if (mp == null) {
            return;
          }
        }
        mp.setOnErrorListener(this);
        mp.setLooping(true);
      } else {
        mp_contra = MediaPlayer.create(App.getContext(), id);
        if (mp_contra == null) {
          mp_contra = MediaPlayer.create(App.getContext(), id);
          if (mp_contra == null) {
            return;
          }
        }
        mp_contra.setOnErrorListener(this);
        mp_contra.setLooping(true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static MusicaFundo getInstance() {
    return instance;
  }

  /**
   * Plays the background track at full volume, or at half volume when Utils.isVoiceOverActive() is
   * true.
   */
  synchronized public void start() {
    if (!isPlaying && canPlayMusic()) {
      try {
        // While the countdown track plays, the background stays silent; paraContraRelogio does not
        // call start(), so music resumes only on a later call.
        if (mp_contra != null && mp_contra.isPlaying()) {
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        if (mp == null) {
          configuraMP(R.raw.som_fundo);
        }
        try {
          if (Utils.isVoiceOverActive()) {
            mp.setVolume(0.5f, 0.5f);
          } else {
            mp.setVolume(FLOAT_VOLUME_MAX, FLOAT_VOLUME_MAX);
          }
        } catch (Exception e) {
          e.printStackTrace();
          mp = null;
          start();
          return;
        }

        mp.start();
        isPlaying = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * If pause throws, the player is discarded so the next start() rebuilds it; isPlaying is cleared
   * either way.
   */
  public void realPause() {
    if (isPlaying) {
      try {
        mp.pause();
      } catch (Exception e) {
        mp = null;
      }
      isPlaying = false;
    }
  }

  public void pause() {
    realPause();
  }

  /**
   * Pauses the background music, stops and releases any earlier countdown player and starts a new
   * looping one.
   */
  synchronized public void tocaContraRelogio() {
    if (canPlaySound()) {
      realPause();
      try {
        // On the first call mp_contra is still null; the resulting exception is caught and a new
        // player is created anyway.
        mp_contra.stop();
        mp_contra.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
      configuraMP(R.raw.som_contrarrelogio);

      if (mp_contra != null) {
        if (Utils.isVoiceOverActive()) {
          mp_contra.setVolume(0.5f, 0.5f);
        } else {
          mp_contra.setVolume(FLOAT_VOLUME_MAX, FLOAT_VOLUME_MAX);
        }
        mp_contra.start();
        isPlayingCR = true;
      }
    }
  }

  synchronized public void paraContraRelogio() {
    // isPlayingCR keeps the same player from being stopped and released twice.
    if (mp_contra != null && isPlayingCR) {
      try {
        mp_contra.stop();
        mp_contra.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
      isPlayingCR = false;
    }
  }

  public void stop() {
    isPlaying = false;
    try {
      mp.stop();
      mp.release();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Most recent effect player; each effect replaces this reference, and each player releases
   * itself on completion.
   */
  MediaPlayer effectPlayer;

  public void tocaSom(int som) {
    this.tocaSom(som, false);
  }

  /**
   * recomecaTocar asks for music to resume after the effect even if it was not playing. Example:
   * tocaSom(SOM_CORRETO, true) during a countdown turns it off, so music resumes only if
   * wasPlaying was true, and even then start() returns early while the countdown track runs.
   */
  public void tocaSom(final int som, boolean recomecaTocar) {
    if (canPlaySound()) {
      int resID = -1;
      switch (som) {
        default:
          break;
        case SOM_ERRADO:
          resID = R.raw.som_resposta_errada;
          // A wrong answer or a win ends the countdown track before the effect plays.
          if (App.isContraRelogio) {
            paraContraRelogio();
          }
          break;
        case SOM_CORRETO:
          resID = R.raw.som_resposta_correta;
          if (App.isContraRelogio) {
            recomecaTocar = false;
          }
          break;
        case SOM_VENCEDOR:
          resID = R.raw.som_vencedor;
          if (App.isContraRelogio) {
            paraContraRelogio();
          }
          break;
        case SOM_TICK:
          resID = R.raw.som_tick;
          if (App.isContraRelogio) {
            recomecaTocar = false;
          }
          break;
      }
      final boolean resumeMusic = recomecaTocar;
      if (resID != -1) {
        // Captured before the pause below clears isPlaying, so the completion listener can tell
        // whether music was running.
        wasPlaying = isPlaying;
        try {
          mp.pause();
          isPlaying = false;
        } catch (Exception e) {
          e.printStackTrace();
        }

        effectPlayer = MediaPlayer.create(App.getContext(), resID);

        if (effectPlayer == null) {
          effectPlayer = MediaPlayer.create(App.getContext(), resID);
          if (effectPlayer == null) {
            return;
          }
        }
        effectPlayer.setLooping(false);
        effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mediaPlayer) {
            try {
              mediaPlayer.release();
            } catch (Exception e) {
              e.printStackTrace();
            }
            // The flags and app state are checked again at completion time, so closing the app
            // during an effect keeps music off.
            if (canPlayMusic() && (wasPlaying || resumeMusic)) {
              start();
            }
          }
        });
        effectPlayer.start();
      }
    }
  }

  public void playTick() {
    if (canPlaySound()) {
      AudioManager audioManager = (AudioManager) App.getContext().getSystemService(Context.AUDIO_SERVICE);
      float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      // Scales the tick to the current media volume; for example stream volume 6 of a maximum of
      // 15 gives 0.4 on both channels.
      float volume = actualVolume / maxVolume;
      soundPool.play(soundID, volume, volume, 1, 0, 1f);
    }
  }

  /**
   * Plays a one-shot effect by resource id without pausing or resuming the background track.
   */
  public void playSoundEffect(int resId) {
    if (canPlaySound()) {
      effectPlayer = MediaPlayer.create(App.getContext(), resId);
      if (effectPlayer == null) {
        effectPlayer = MediaPlayer.create(App.getContext(), resId);
        if (effectPlayer == null) {
          return;
        }
      }
      effectPlayer.setLooping(false);
      effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
          try {
            mediaPlayer.release();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
      effectPlayer.start();
    }
  }

  /**
   * Whichever player failed, mp_contra included, is stopped and released, and a fresh background
   * player replaces mp; returning true marks the error as handled so no completion callback
   * follows.
   */
  @Override
  public boolean onError(MediaPlayer player, int what, int extra) {
    try {
      player.stop();
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      player.release();
    } catch (Exception e) {
      e.printStackTrace();
    }

    mp = MediaPlayer.create(App.getContext(), R.raw.som_fundo);
    if (mp == null) {
      mp = MediaPlayer.create(App.getContext(), R.raw.som_fundo);
      if (mp == null) {
        return true;
      }
    }
    mp.setLooping(true);
    mp.setOnErrorListener(this);
    if (isPlaying) {
      mp.start();
    }

    return true;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    try {
      // States other than "closed" and "open" are ignored.
      if (key.equals(PreferencesManager.APP_STATE)) {
        String value = "" + PreferencesManager.getSavedValue(key, "closed");
        if (!value.equals("closed")) {
          if (value.equals("open")) {
            if (wasPlayingBeforePreferencesChanges) {
              wasPlayingBeforePreferencesChanges = false;
              start();
            }
          }
        } else {
          // Music paused by an effect counts as playing, so it comes back when the app reopens.
          wasPlayingBeforePreferencesChanges = (isPlaying || wasPlaying) ? true : false;

          paraContraRelogio();
          stop();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
