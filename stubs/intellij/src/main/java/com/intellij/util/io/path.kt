// Stand-in for the IntelliJ Platform, the plug-in's host, which is not rebuilt: see stubs/README.md
@file:JvmName("PathKt")

package com.intellij.util.io

import java.io.InputStream
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path

fun Path.exists(): Boolean = Files.exists(this)

fun Path.inputStream(): InputStream = Files.newInputStream(this)

fun Path.inputStreamIfExists(): InputStream? =
    try {
        inputStream()
    } catch (e: NoSuchFileException) {
        null
    }
