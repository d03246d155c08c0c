package com.velvebex.happyholivideomaker.data;

/** The story project being edited; a new story starts with none. */
public class ProjectData {
}
