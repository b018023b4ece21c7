// Stand-in for Minecraft 1.20.1's net.minecraft.client.CameraType (not the real enum): first or third person.
package net.minecraft.client;

public enum CameraType { FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT }
