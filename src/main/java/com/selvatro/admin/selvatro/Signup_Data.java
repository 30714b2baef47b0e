package com.selvatro.admin.selvatro;

public class Signup_Data {
    String name, email, mobile, password, repassword;
}
