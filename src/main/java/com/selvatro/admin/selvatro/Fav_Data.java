package com.selvatro.admin.selvatro;

public class Fav_Data extends Buy_Data {
}
