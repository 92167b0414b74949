/*
 * Holds a user account profile as Gson parses it from JSON: identity and login fields, display
 * names, locale, gender, and nested objects for email, mobile phone, avatar, roles and metadata.
 * Each role in turn carries a client with its own id, key and title. The class has no setters or
 * constructors, so the private fields take their values through Gson's reflection and are read
 * back through getters. The mobile phone and the metadata flag are public fields with no getter.
 */
package com.android.bc.account.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class AccountBean {

    private long        id;
    private String      account;
    private boolean     hasPassword;
    private Email       email;
    private List<Role>  roles;
    /**
     * Public and without a getter, unlike the other fields, so callers read number and status
     * straight off the MobilePhone object.
     */
    public MobilePhone  mobilePhone;

    private String      nickName;
    private String      firstName;
    private String      lastName;
    private String      locale;
    private String      gender;
    private Avatar      avatar;

    private Metadata       metadata;

    public long getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public Email getEmail() {
        return email;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocale() {
        return locale;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * Avatar
     */
    public static class Avatar {

        String  url;
        String  source;

        public String getUrl() {
            return url;
        }

        public String getSource() {
            return source;
        }
    }

    /**
     * Metadata
     */
    public static class Metadata {

        /**
         * The JSON key cloud.enabled contains a dot and cannot match a Java field name, so it
         * needs this explicit mapping to reach the field.
         */
        @SerializedName("cloud.enabled")
        public boolean  enabled;
    }

    /**
     * Email
     */
    public static class Email {

        /**
         * Known values for the status field; Gson stores whatever string arrives, so a value
         * outside these three is kept as is.
         */
        public static final String STATUS_UNVERIFIED = "unverified";
        public static final String STATUS_VERIFIED = "verified";
        public static final String STATUS_NONE = "none";

        private String address;
        private String status;

        public String getAddress() {
            return address;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Both fields are public and have no getters, matching how the outer mobilePhone field is
     * exposed.
     */
    public class MobilePhone {

        public String number;
        public String status;
    }

    /***
     * Role
     */
    public static class Role {
        private long    id;
        private String  key;
        private String  title;
        private Client  client;

        public long getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public Client getClient() {
            return client;
        }
    }

    /**
     * Client
     */
    public static class Client {
        private long    id;
        private String  key;
        private String  title;

        public long getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }
    }
}
