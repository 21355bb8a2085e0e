// Stand-in for the Expo host (expo-modules-core): marks an enum that JavaScript receives by its value.
package expo.modules.kotlin.types

interface Enumerable
