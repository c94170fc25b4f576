/*
 * Plain mutable holder for the account fields a game fills in before registering or logging in.
 * Every field is a String that stays null until set, and no setter checks or converts its input.
 * Getter and setter pairs simply read and write one field each.
 */
package com.cyledor.usercenter;

/**
 * 用户信息
 * 注册和登录时由游戏填写
 */
public class UserInfo {
    private String user_name;
    private String password;
    private String platform;
    private String email;
    private String nickname;
    private String phone;
    private String from_id;
    /**
     * Read back through getGenderl, whose name differs from its setter's.
     */
    private String gender;
    /**
     * Age is kept as text, so any string is accepted, numeric or not.
     */
    private String age;
    private String avatar;
    
    public String getUser_name() {
        return user_name;
    }
    
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
    
    public String getPassword() {
        return password;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public String getPlatform() {
        return platform;
    }
    
    public void setPlatform(String platform) {
        this.platform = platform;
    }
    
    public String getEmail() {
        return email;
    }
    
    public void setEmail(String email) {
        this.email = email;
    }
    
    public String getNickname() {
        return nickname;
    }
    
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    public String getPhone() {
        return phone;
    }
    
    public void setPhone(String phone) {
        this.phone = phone;
    }
    
    public String getFrom_id() {
        return from_id;
    }
    
    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }
    
    /**
     * Returns gender exactly as given to setGender.
     */
    public String getGenderl() {
        return gender;
    }
    
    public void setGender(String gender) {
        this.gender = gender;
    }
    
    public String getAge() {
        return age;
    }
    
    public void setAge(String age) {
        this.age = age;
    }
    
    public String getAvatar() {
        return avatar;
    }
    
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
