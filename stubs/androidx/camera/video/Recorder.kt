// Stand-in for CameraX's (1.1+) video Recorder, named only as the type argument of
// androidx.camera.video.VideoCapture by the code.
package androidx.camera.video

class Recorder private constructor()
