/* Stand-in of the native streaming engine libmaxviewer (a renderer and remote-desktop client, not rebuilt). */
#include <jni.h>
