package com.norlalia.fakecaller;

/**
 * One prank call as stored in the "call" table. Type 1 is a bundled suggestion whose imagePath
 * names a drawable; type 0 is a call the user saved, whose imagePath is a picture file or empty.
 */
public class FakeCall {
	int id;
	String name;
	String phone;
	String imagePath;
	int type;

	public FakeCall(String name, String phone, String imagePath, int type) {
		this.name = name;
		this.phone = phone;
		this.imagePath = imagePath;
		this.type = type;
	}
}
