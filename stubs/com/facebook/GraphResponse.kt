// Stand-in for a Facebook Graph response: there is no Graph service here, so it carries nothing
// (see GraphRequest).
package com.facebook

class GraphResponse
