package com.belrovia.Util;

public class MediaUtil {
}
