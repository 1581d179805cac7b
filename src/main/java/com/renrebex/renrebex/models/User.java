/*
 * A Serializable account model, which Jackson fills from the server's JSON while ignoring keys
 * that have no property here. StudySpace nests one of these as its admin.
 */
package com.renrebex.renrebex.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A user account. pic stays null until set, which UserSession reads as "no stored user".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {
    /**
     * Stays 0 when the JSON has no id, because the field is an int.
     */
    private int id;
    private String username;
    private String firstName;
    private String otherNames;
    private String email;
    private String mobile;
    private String pic;
    private String bio;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public String getFirstName() { return firstName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getOtherNames() { return otherNames; }

    public void setOtherNames(String otherNames) { this.otherNames = otherNames; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getMobile() { return mobile; }

    public void setMobile(String mobile) { this.mobile = mobile; }

    public String getPic() { return pic; }

    public void setPic(String pic) { this.pic = pic; }

    public String getBio() { return bio; }

    public void setBio(String bio) { this.bio = bio; }

    /**
     * Joins the two name parts with one space, and a missing part shows as the text "null":
     * firstName "Sam" with otherNames null gives "Sam null". As a public getter, it is also
     * written out as a displayName property when Jackson serializes a User.
     */
    public String getDisplayName() { return firstName + " " + otherNames; }
}
