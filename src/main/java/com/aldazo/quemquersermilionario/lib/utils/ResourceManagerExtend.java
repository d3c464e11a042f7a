/*
 * Identity mapping that returns every id unchanged; subclasses may override it.
 */
package com.aldazo.quemquersermilionario.lib.utils;

public class ResourceManagerExtend {
  
  public int getIdentifier( int id ){
    switch ( id ) {
      default:
        return id;
    }
  }
}
