/*
 * Static wrappers over PhoneDao that create a DAO for each call. Because every DAO uses the same
 * DBHelper singleton, all calls work on one shared phone table.
 */
package com.example.diyiproject.service;

import android.content.Context;

import com.example.diyiproject.dao.PhoneDao;

import java.util.ArrayList;

public class PhoneService {
	public static ArrayList<String> getPhones(Context context) {
		PhoneDao phone = new PhoneDao(context);
		return phone.findAll();
	}

	public static void addPhone(Context context, String phoneNumber) {
		PhoneDao phone = new PhoneDao(context);
		phone.insert(phoneNumber);
	}

	public static void clearPhones(Context context) {
		PhoneDao phone = new PhoneDao(context);
		phone.deleteAll();
	}

	public static void deletePhone(Context context, String phoneNumber) {
		PhoneDao phone = new PhoneDao(context);
		phone.delete(phoneNumber);
	}

	/**
	 * Returns the number itself when it is stored and null otherwise.
	 */
	public static String findPhone(Context context, String phoneNumber) {
		PhoneDao phone = new PhoneDao(context);
		return phone.findByPhone(phoneNumber);
	}
}
