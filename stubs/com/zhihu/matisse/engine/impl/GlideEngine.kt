// Stands in for Matisse's GlideEngine (com.zhihu.matisse.engine.impl): the thumbnail loader handed to the
// picker; the system picker loads its own thumbnails, so it carries nothing.
package com.zhihu.matisse.engine.impl

class GlideEngine
