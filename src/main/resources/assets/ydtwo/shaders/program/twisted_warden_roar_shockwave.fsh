#version 150

uniform sampler2D DiffuseSampler;
uniform sampler2D DepthSampler;

uniform vec2 Center0;
uniform vec2 AxisX0;
uniform vec2 AxisY0;
uniform vec2 Wave0;
uniform vec3 Depth0;
uniform vec2 Center1;
uniform vec2 AxisX1;
uniform vec2 AxisY1;
uniform vec2 Wave1;
uniform vec3 Depth1;
uniform vec2 Center2;
uniform vec2 AxisX2;
uniform vec2 AxisY2;
uniform vec2 Wave2;
uniform vec3 Depth2;
uniform vec2 Center3;
uniform vec2 AxisX3;
uniform vec2 AxisY3;
uniform vec2 Wave3;
uniform vec3 Depth3;

in vec2 texCoord;

out vec4 fragColor;

// One wave: an elliptical ring (basis AxisX/AxisY around Center, Wave = thickness, strength)
// that pushes the image outward where the wave is in front of the scene.
vec2 ring(vec2 uv, vec2 center, vec2 ax, vec2 ay, vec2 wave, vec3 depth, float sceneDepth) {
    if (wave.y <= 0.0) {
        return vec2(0.0);
    }
    vec2 d = uv - center;
    float det = ax.x * ay.y - ax.y * ay.x;
    if (abs(det) < 1e-9) {
        return vec2(0.0);
    }
    vec2 local = vec2(d.x * ay.y - d.y * ay.x, ax.x * d.y - ax.y * d.x) / det;
    float r = length(local);
    float waveDepth = depth.x + depth.y * d.x + depth.z * d.y;
    if (r < 1e-4 || waveDepth > sceneDepth) {
        return vec2(0.0);
    }
    float band = 1.0 - smoothstep(0.0, wave.x, abs(r - 1.0));
    vec2 dir = normalize(ax * local.x + ay * local.y);
    return dir * band * wave.y;
}

void main() {
    float sceneDepth = texture(DepthSampler, texCoord).r;
    vec2 offset = ring(texCoord, Center0, AxisX0, AxisY0, Wave0, Depth0, sceneDepth)
                + ring(texCoord, Center1, AxisX1, AxisY1, Wave1, Depth1, sceneDepth)
                + ring(texCoord, Center2, AxisX2, AxisY2, Wave2, Depth2, sceneDepth)
                + ring(texCoord, Center3, AxisX3, AxisY3, Wave3, Depth3, sceneDepth);
    fragColor = vec4(texture(DiffuseSampler, clamp(texCoord - offset, 0.0, 1.0)).rgb, 1.0);
}
