package com.quaretec.amsterdam;

public class Constants {
	/** The city-data server's folder; a db name appended to it gives that db's file. */
	public static String base_url = "http://apps.travelapp.example/age/";
}
