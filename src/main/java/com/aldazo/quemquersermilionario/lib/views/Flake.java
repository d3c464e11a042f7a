/*
 * Builds randomized sprite particles from a source bitmap. Each factory picks a random width,
 * derives the height from the source's aspect ratio, places the particle, and gives it a random
 * speed, rotation and rotation speed. Scaled bitmaps are cached in static maps keyed by width, so
 * particles of equal width share one bitmap; the flake factories share bitmapMap while snow uses
 * bitmapSnowMap. Two factories also change static direction fields, so successive particles
 * alternate or randomize their drift direction.
 */
package com.aldazo.quemquersermilionario.lib.views;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;

import java.util.HashMap;
import java.util.Random;

@SuppressLint("UseSparseArrays")
public class Flake {
   /**
    * direcao and direcaoX hold a sign of 1 or -1 and default to 1; only the yRange factory and
    * createFlakeXY change direcao, and only createFlakeXY changes direcaoX.
    */
   float         x, y, originalX, originalY, speed, rotation, direcao = 1, direcaoX  = 1;
   int           width, height, alpha = 100;
   Bitmap        bitmap;
   float         previousRotation = 0, rotationSpeed;
   /**
    * Static and shared by every factory call, so each call's change carries over to the next
    * particle created.
    */
   static int DIRECAO_GLOBAL = 1;
   static int DIRECAO_GLOBAL_X = 1;

   /**
    * The key is the width alone, so a hit returns whatever bitmap was first scaled to that width,
    * whatever source or height it came from.
    */
   static HashMap<Integer, Bitmap> bitmapMap = new HashMap<Integer, Bitmap>();
   static HashMap<Integer, Bitmap> bitmapSnowMap = new HashMap<Integer, Bitmap>();

   
   /**
    * isLdpi is fixed to false here, so the width depends only on isTablet: on a phone it is
    * (int)(80 * r + 5), from 5 to 84; r = 0.5 gives 45.
    */
   static Flake createFlake(float xRange, Bitmap bitmp) {
      Flake flake = new Flake();
      boolean isLdpi = false;
      boolean isTablet = App.getMyResources().getBoolean(R.bool.isTablet);
      flake.width = (int) ((isLdpi ? 20 : isTablet ? 100 : 80) * (float) Math.random() + 5);


      // A 200x100 source gives a ratio of 0.5, so a width of 45 gets a height of (int)22.5 = 22.
      float hwRatio = (float) bitmp.getHeight() / bitmp.getWidth();

      flake.height = (int) (flake.width * hwRatio);
      // x falls in [0, xRange - width), which keeps the flake's whole width inside the range when
      // xRange exceeds width.
      flake.x = flake.originalX = (float) Math.random()
               * (xRange - flake.width);
      // y falls between -2*height and -height, so the flake starts fully above the top edge.
      flake.y = flake.originalY = -(flake.height + (float) Math.random() * flake.height);
      // With isLdpi false this is always 150 * r + 50, from 50 to 200.
      flake.speed = (isLdpi ? 50 : 150) * (float) Math.random() + 50;
      flake.rotation = (float) Math.random() * 180 - 90;
      flake.rotationSpeed = (float) Math.random() * 90 - 45;
      

      flake.bitmap = bitmapMap.get(flake.width);
      if(flake.bitmap == null) {
         flake.bitmap = Bitmap.createScaledBitmap(bitmp, flake.width, flake.height, true);
         bitmapMap.put(flake.width, flake.bitmap);
      }
      // Reread from the bitmap so that width and height match the cached bitmap actually drawn.
      flake.width = flake.bitmap.getWidth();
      flake.height = flake.bitmap.getHeight();
      
      return flake;
   }
   
   /**
    * Smaller than createFlake: widths run 5–14 on ldpi, 5–64 on tablets and 5–44 otherwise, with
    * speed 50–100 on ldpi and 50–200 elsewhere.
    */
   static Flake createSnowFlake(float xRange, Bitmap bitmp) {
      Flake flake = new Flake();
      boolean isLdpi = App.getMyResources().getBoolean(R.bool.isLdpi);
      boolean isTablet = App.getMyResources().getBoolean(R.bool.isTablet);
      flake.width = (int) ((isLdpi ? 10 : isTablet ? 60 : 40) * (float) Math.random() + 5);


      float hwRatio = (float) bitmp.getHeight() / bitmp.getWidth();

      flake.height = (int) (flake.width * hwRatio);
      flake.x = flake.originalX = (float) Math.random()
               * (xRange - flake.width);
      // Starts between 500 pixels plus one height above the top edge and just above it, spreading
      // snow over a taller band than createFlake.
      flake.y = flake.originalY = -(flake.height + (float) Math.random() * 500);
      flake.speed = (isLdpi ? 50 : 150) * (float) Math.random() + 50;
      flake.rotation = (float) Math.random() * 180 - 90;
      flake.rotationSpeed = (float) Math.random() * 90 - 45;
      

      flake.bitmap = bitmapSnowMap.get(flake.width);
      if(flake.bitmap == null) {
         flake.bitmap = Bitmap.createScaledBitmap(bitmp, flake.width, flake.height, true);
         bitmapSnowMap.put(flake.width, flake.bitmap);
      }
      flake.width = flake.bitmap.getWidth();
      flake.height = flake.bitmap.getHeight();
      
      return flake;
   }
   
   
   /**
    * Places the flake anywhere inside xRange by yRange rather than above it.
    */
   static Flake createFlake(float xRange, float yRange, Bitmap bitmp) {
      Flake flake = new Flake();
      boolean isLdpi = App.getMyResources().getBoolean(R.bool.isLdpi);
      boolean isTablet = App.getMyResources().getBoolean(R.bool.isTablet);
      flake.width = (int) ((isLdpi ? 20 : isTablet ? 100 : 80) * (float) Math.random() + 5);
      
      float hwRatio = (float) bitmp.getHeight() / bitmp.getWidth();

      flake.height = (int) (flake.width * hwRatio);
      flake.x = flake.originalX = (float) Math.random()
               * (xRange - flake.width);
      flake.y = (float) Math.random() * (yRange - flake.height);
      float Min = 0.2f;
      float Max = 0.5f;
      // Speed is 0.2 to 0.5.
      flake.speed = (float) (Min + (Math.random() * ((Max - Min))));
      // Flips the shared sign on each call, so successive flakes get direcao -1, 1, -1, and so on.
      DIRECAO_GLOBAL *= -1;
      flake.direcao = DIRECAO_GLOBAL;
      
      flake.rotation = (float) Math.random() * 180 - 90;
      flake.rotationSpeed = (float) Math.random() * 90 - 45;

      flake.bitmap = bitmapMap.get(flake.width);
      if(flake.bitmap == null) {
         flake.bitmap = Bitmap.createScaledBitmap(bitmp, flake.width, flake.height, true);
         bitmapMap.put(flake.width, flake.bitmap);
      }
      flake.width = flake.bitmap.getWidth();
      flake.height = flake.bitmap.getHeight();

      return flake;
   }

   /**
    * x falls in [xMin, xMax) and y in [yMin, yMax).
    */
   static Flake createFlakeXY(int xMin, int xMax, int yMin, int yMax, float xRange, float yRange, Bitmap bitmp) {
      Flake flake = new Flake();
      boolean isLdpi = false;
      boolean isTablet = App.getMyResources().getBoolean(R.bool.isTablet);
      flake.width = (int) ((isLdpi ? 20 : isTablet ? 100 : 80) * (float) Math.random() + 5);

      float hwRatio = (float) bitmp.getHeight() / bitmp.getWidth();

      flake.height = (int) (flake.width * hwRatio);

      flake.x = flake.originalX = xMin + (float) Math.random()
               * (xMax - xMin);
      flake.y = yMin + (float) Math.random() * (yMax - yMin);
      
      float Min = 0.1f;
      float Max = 0.2f;
      flake.speed = (float) (Min + (Math.random() * ((Max - Min))));
      
      Random rand = new Random();
      // nextInt(100) is even for 50 of its 100 values, so each static sign flips with about even
      // odds; the values stay at plus or minus 1, but each result depends on the previous call.
      DIRECAO_GLOBAL *= (rand.nextInt(100) % 2 == 0 ? 1 : -1);
      DIRECAO_GLOBAL_X *= (rand.nextInt(100) % 2 == 0 ? -1 : 1);      
      flake.direcao = DIRECAO_GLOBAL;
      flake.direcaoX= DIRECAO_GLOBAL_X;

      flake.rotation = (float) Math.random() * 180 - 90;
      flake.rotationSpeed = (float) Math.random() * 90 - 45;

      flake.bitmap = bitmapMap.get(flake.width);
      if(flake.bitmap == null) {
         flake.bitmap = Bitmap.createScaledBitmap(bitmp, flake.width, flake.height, true);
         bitmapMap.put(flake.width, flake.bitmap);
      }
      flake.width = flake.bitmap.getWidth();
      flake.height = flake.bitmap.getHeight();

      return flake;
   }
   

}
