package ru.fentador;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
