/*
 * Exposes the Yandex Metrica content provider unchanged under this app's package.
 */
package ru.fentador.provider;

public class MetricaContentProvider extends com.yandex.metrica.MetricaContentProvider {
}
