/*
 * Immutable holder for one URL string, handed by reference to a UrlTab.
 */
package com.bradanor.mobilemet;

final class UrlHolder {
    final String url;
    UrlHolder(String url) {
        this.url = url;
    }
}
