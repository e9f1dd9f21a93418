/*
 * Holds map marker graphics as SVG source strings: two fixed pins and a generated route stop
 * badge. createRouteStopSVG takes a RouteStopTemplate, picks one of two icon paths from its
 * completion flag, and interpolates the colors, canvas size, font size and stop number into a
 * badge template. It returns the markup with its common indentation trimmed. No state is kept
 * between calls; each call builds a new string.
 */
package com.garvarex.troy.routing.constants

object GarvarexDrawables {
    /**
     * Fixed 72x77 pin with a hard-coded #DF2036 fill, white 4-unit stroke and white center dot,
     * drawn through a drop shadow filter offset 4 units down with a 10-unit blur.
     */
    val DESTINATION_PIN = """<svg width="72" height="77" viewBox="0 0 72 77" fill="none" xmlns="http://www.w3.org/2000/svg">
<g filter="url(#filter0_d_5822_20968)">
<path d="M36 18C28.2666 18 22 24.2757 22 32.0063C22 37.9743 25.7331 43.0699 30.9878 45.0873L33.5038 48.8613C34.6913 50.6425 37.3087 50.6425 38.4962 48.8613L41.0122 45.0873C46.2669 43.0699 50 37.9743 50 32.0063C50 24.2757 43.7334 18 36 18ZM34 32C34 30.8954 34.8954 30 36 30C37.1046 30 38 30.8954 38 32C38 33.1046 37.1046 34 36 34C34.8954 34 34 33.1046 34 32Z" fill="#DF2036" stroke="white" stroke-width="4"/>
<circle cx="36" cy="32" r="4" fill="white"/>
</g>
<defs>
<filter id="filter0_d_5822_20968" x="0" y="0" width="72" height="76.1972" filterUnits="userSpaceOnUse" color-interpolation-filters="sRGB">
<feFlood flood-opacity="0" result="BackgroundImageFix"/>
<feColorMatrix in="SourceAlpha" type="matrix" values="0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 127 0" result="hardAlpha"/>
<feOffset dy="4"/>
<feGaussianBlur stdDeviation="10"/>
<feColorMatrix type="matrix" values="0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0.15 0"/>
<feBlend mode="normal" in2="BackgroundImageFix" result="effect1_dropShadow_5822_20968"/>
<feBlend mode="normal" in="SourceGraphic" in2="effect1_dropShadow_5822_20968" result="shape"/>
</filter>
</defs>
</svg>"""
        
    /**
     * Uses the same outline, dot and shadow as DESTINATION_PIN, but with fill="none", so only the
     * white stroke and dot are painted and whatever lies beneath shows through the body.
     */
    val POI_MASK_PIN = """<svg width="72" height="77" viewBox="0 0 72 77" fill="none" xmlns="http://www.w3.org/2000/svg">
<g filter="url(#filter0_d_5822_20968)">
<path d="M36 18C28.2666 18 22 24.2757 22 32.0063C22 37.9743 25.7331 43.0699 30.9878 45.0873L33.5038 48.8613C34.6913 50.6425 37.3087 50.6425 38.4962 48.8613L41.0122 45.0873C46.2669 43.0699 50 37.9743 50 32.0063C50 24.2757 43.7334 18 36 18ZM34 32C34 30.8954 34.8954 30 36 30C37.1046 30 38 30.8954 38 32C38 33.1046 37.1046 34 36 34C34.8954 34 34 33.1046 34 32Z" fill="none" stroke="white" stroke-width="4"/>
<circle cx="36" cy="32" r="4" fill="white"/>
</g>
<defs>
<filter id="filter0_d_5822_20968" x="0" y="0" width="72" height="76.1972" filterUnits="userSpaceOnUse" color-interpolation-filters="sRGB">
<feFlood flood-opacity="0" result="BackgroundImageFix"/>
<feColorMatrix in="SourceAlpha" type="matrix" values="0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 127 0" result="hardAlpha"/>
<feOffset dy="4"/>
<feGaussianBlur stdDeviation="10"/>
<feColorMatrix type="matrix" values="0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0.15 0"/>
<feBlend mode="normal" in2="BackgroundImageFix" result="effect1_dropShadow_5822_20968"/>
<feBlend mode="normal" in="SourceGraphic" in2="effect1_dropShadow_5822_20968" result="shape"/>
</filter>
</defs>
</svg>"""

    
    /**
     * Width and height set only the canvas, viewBox and filter region; every shape sits at fixed
     * coordinates. The bordered pill reaches x 122 and the stem reaches y 94, so smaller sizes
     * crop the badge, and larger sizes add empty space right and below instead of scaling it.
     */
    fun createRouteStopSVG(
        template: RouteStopTemplate
    ): String {
        // Both icon paths use evenodd fill in textColor, so their inner subpaths become holes. The
        // completed path starts at x 47.668 and the pending one at 46.668, placing the completed
        // icon one unit further right, left of the number centered at x 96.
        val stopIcon = if (template.isCompleted) {
            """<path fill-rule="evenodd" clip-rule="evenodd" fill="${template.textColor}" d="M57.1918 38.6667C51.932 38.6667 47.668 42.9307 47.668 48.1905V55.8095C47.668 61.0693 51.932 65.3333 57.1918 65.3333H64.8108C70.0706 65.3333 74.3346 61.0693 74.3346 55.8095V48.1905C74.3346 42.9307 70.0706 38.6667 64.8108 38.6667H57.1918ZM69.0014 48C69.5536 47.2635 69.4044 46.219 68.668 45.6667C67.9316 45.1144 66.887 45.2635 66.3346 46L59.9876 54.4625L56.3464 50.8213C55.6956 50.1706 54.6404 50.1706 53.9894 50.8213C53.3386 51.4723 53.3386 52.5276 53.9894 53.1784L58.9894 58.1784C59.331 58.5201 59.8042 58.6966 60.2862 58.6625C60.768 58.6282 61.2114 58.3864 61.5014 58L69.0014 48Z"/>"""
        } else {
            """<path fill-rule="evenodd" clip-rule="evenodd" fill="${template.textColor}" d="M63.8108 43.6667H56.1918C53.6934 43.6667 51.668 45.692 51.668 48.1905V55.8095C51.668 58.308 53.6934 60.3333 56.1918 60.3333H63.8108C66.3092 60.3333 68.3346 58.308 68.3346 55.8095V48.1905C68.3346 45.692 66.3092 43.6667 63.8108 43.6667H56.1918ZM56.1918 38.6667C50.932 38.6667 46.668 42.9307 46.668 48.1905V55.8095C46.668 61.0693 50.932 65.3333 56.1918 65.3333H63.8108C69.0706 65.3333 73.3346 61.0693 73.3346 55.8095V48.1905C73.3346 42.9307 69.0706 38.6667 63.8108 38.6667H56.1918Z"/>"""
        }
        // The stem path is drawn outside the filtered group, so it casts no shadow and sits behind
        // the pill. The shadow (offset 4, blur 7) is clipped to a filter region the size of the
        // canvas. trimIndent removes the blank first and last lines and the shared six-space
        // indent.
        return """
      <svg width="${template.width}" height="${template.height}" viewBox="0 0 ${template.width} ${template.height}" fill="none" xmlns="http://www.w3.org/2000/svg">
      <path d="M73 81C73 79.3431 74.3431 78 76 78C77.6569 78 79 79.3431 79 81V91C79 92.6569 77.6569 94 76 94C74.3431 94 73 92.6569 73 91V81Z" fill="${template.backgroundColor}"/>
      <g filter="url(#filter0_d_7052_43550)">
      <rect x="31" y="22" width="90" height="60" rx="30" fill="${template.backgroundColor}" shape-rendering="crispEdges"/>
      <rect x="30" y="21" width="92" height="62" rx="31" stroke="${template.borderColor}" stroke-opacity="0.08" shape-rendering="crispEdges"/>
      $stopIcon
      <text x="96" y="62" fill="${template.textColor}" font-family="system-ui" font-weight="bold" text-anchor="middle" font-size="${template.fontSize}">
        ${template.stopNumber}
      </text>
      </g>
      <defs>
      <filter id="filter0_d_7052_43550" x="0" y="0" width="${template.width}" height="${template.height}" filterUnits="userSpaceOnUse" color-interpolation-filters="sRGB">
      <feFlood flood-opacity="0" result="BackgroundImageFix"/>
      <feColorMatrix in="SourceAlpha" type="matrix" values="0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 127 0" result="hardAlpha"/>
      <feOffset dy="4"/>
      <feGaussianBlur stdDeviation="7"/>
      <feComposite in2="hardAlpha" operator="out"/>
      <feColorMatrix type="matrix" values="0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0.25 0"/>
      <feBlend mode="normal" in2="BackgroundImageFix" result="effect1_dropShadow_7052_43550"/>
      <feBlend mode="normal" in="SourceGraphic" in2="effect1_dropShadow_7052_43550" result="shape"/>
      </filter>
      </defs>
      </svg>
      """.trimIndent()
    }
}
