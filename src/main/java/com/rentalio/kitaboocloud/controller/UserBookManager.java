package com.rentalio.kitaboocloud.controller;

/**
 * The user's books, kept by UserController for the session (UserController.getBookManager). The
 * reader opens one book at a time and keeps it with UserController.setSelectedBook, so nothing is
 * held here yet.
 */
public class UserBookManager {
}
