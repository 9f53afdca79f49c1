package com.zenrimex.cyvabex.contact;

/**
 * One phone number of the device's address book as ContactManager reads it: the address book's
 * contact id, the contact's name and the number formatted for the default country.
 */
public class ContactInfo {

    private long id;
    private String name;
    private String number;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
