package com.melreren.celllimit0;

import android.app.Application;

public class CellLimit0App extends Application {
}
