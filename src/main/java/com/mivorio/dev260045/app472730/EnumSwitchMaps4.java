/*
 * Holds lookup tables that turn the ordinals of PlaylistStatus, PlaybackState and RepeatMode into
 * case numbers starting at 1. They are filled once, in the static initializer, when the class is
 * first used. Each table is sized to its enum's values().length, so every ordinal is a valid
 * index, and any constant not listed keeps the default 0.
 */
package com.mivorio.dev260045.app472730;

/**
 * Ordinal lookup tables for enum switches
 */
final class EnumSwitchMaps4 {
 static final int[] $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus = new int[PlaylistStatus.values().length];
 static final int[] $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState;
 static final int[] $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode;

 static {
   // Each assignment has its own try, so a constant missing from the enum at run time throws
   // NoSuchFieldError. The catch swallows it, and that entry stays 0 while the remaining entries
   // are still filled.
   try {
     $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()]
       = 1;
   } catch (NoSuchFieldError ex) {
   }

   try {
     $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()]
       = 2;
   } catch (NoSuchFieldError ex) {
   }

   try {
     $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()]
       = 3;
   } catch (NoSuchFieldError ex) {
   }

   // Created only after the PlaylistStatus table is filled. A lookup of Paused here yields 4,
   // whatever Paused's position in the enum.
   $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState = new int[PlaybackState.values().length];

   try {
     $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Preparing.ordinal()]
       = 1;
   } catch (NoSuchFieldError ex) {
   }

   try {
     $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Stopped.ordinal()]
       = 2;
   } catch (NoSuchFieldError ex) {
   }

   try {
     $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Playing.ordinal()]
       = 3;
   } catch (NoSuchFieldError ex) {
   }

   try {
     $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Paused.ordinal()]
       = 4;
   } catch (NoSuchFieldError ex) {
   }

   // Unlisted RepeatMode constants read 0, which matches none of the case numbers 1 to 3.
   $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode = new int[RepeatMode.values().length];

   try {
     $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode[RepeatMode.OFF.ordinal()]
       = 1;
   } catch (NoSuchFieldError ex) {
   }

   try {
     $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode[RepeatMode.ONE_TRACK.ordinal()]
       = 2;
   } catch (NoSuchFieldError ex) {
   }

   try {
     $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()]
       = 3;
   } catch (NoSuchFieldError ex) {
   }

 }
}
