/*
 * Maps a resource id through a ResourceManagerExtend class looked up under the app's package name;
 * when that class is absent or cannot be instantiated, the id is returned unchanged.
 */
package com.aldazo.quemquersermilionario.lib.utils;

import com.aldazo.quemquersermilionario.lib.classes.App;

public class ResourceManager {
  
  public static int getIdentifier(int id){

    try {
      ResourceManagerExtend rmext = (ResourceManagerExtend) Class.forName(App.getContext().getPackageName() + ".ResourceManagerExtend").newInstance();
      id = rmext.getIdentifier(id);
    } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {}

    return id;
  }
  
}
