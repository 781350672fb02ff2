package com.jetbrains.recommenders.java.commons

/** Hands on to opennlp-tools' Porter stemmer. */
class PorterStemmer {
    private val stemmer = opennlp.tools.stemmer.PorterStemmer()

    fun stem(word: String): String = stemmer.stem(word)
}
