/*
 * Hooks the client packet listener to watch and filter titles, subtitles and action-bar text, and
 * to feed time and pong packets to the TPS and latency trackers. Title, subtitle and action-bar
 * text all pass through one matcher. When warnings are on and the text contains a warning rule's
 * text or a replacement key, ignoring case, the text goes to the warning HUD and the packet's
 * normal handling is cancelled. Action-bar text also reaches the rift time reminder first.
 */
package com.velrebex.mixin.client;

import com.velrebex.NametagEspMod;
import com.velrebex.chat.LatencyTracker;
import com.velrebex.chat.TpsTracker;
import com.velrebex.config.NametagEspConfig;
import com.velrebex.render.RiftTimeReminderTracker;
import com.velrebex.render.WarningHudRenderer;

import java.util.Map;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.ping.ClientboundPongResponsePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public class GuiMixin {

    @Inject(method = "setTitleText", at = @At("HEAD"), cancellable = true)
    private void onSetTitleText(ClientboundSetTitleTextPacket packet, CallbackInfo ci) {
        handleTitleIntercept(packet.text(), ci, "setTitleText");
    }

    @Inject(method = "setSubtitleText", at = @At("HEAD"), cancellable = true)
    private void onSetSubtitleText(ClientboundSetSubtitleTextPacket packet, CallbackInfo ci) {
        handleTitleIntercept(packet.text(), ci, "setSubtitleText");
    }

    @Inject(method = "setActionBarText", at = @At("HEAD"), cancellable = true)
    private void onSetActionBarText(ClientboundSetActionBarTextPacket packet, CallbackInfo ci) {
        // The reminder sees every action-bar text, even text the matcher later cancels, and any
        // exception from it is swallowed so the matcher still runs.
        try {
            if (packet != null && packet.text() != null) {
                RiftTimeReminderTracker.onActionBar(packet.text().getString());
            }
        } catch (Exception ignored) {
        }
        handleTitleIntercept(packet.text(), ci, "setActionBarText");
    }

    @Inject(method = "handleSetTime", at = @At("HEAD"))
    private void onHandleSetTime(ClientboundSetTimePacket packet, CallbackInfo ci) {
        // Both game time and day time are passed on, and the packet keeps its normal handling
        // because this hook cannot cancel.
        TpsTracker.onSetTime(packet.gameTime(), packet.dayTime());
    }

    @Inject(method = "handlePongResponse", at = @At("HEAD"))
    private void onHandlePongResponse(ClientboundPongResponsePacket packet, CallbackInfo ci) {
        // The pong's time value goes to the latency tracker as received, and the packet is still
        // handled as usual.
        LatencyTracker.onPong(packet.time());
    }

    /**
     * Returns true only when it cancels the packet. Null or empty text, warnings being off, no
     * match, or an exception all leave the packet alone and return false.
     */
    private boolean handleTitleIntercept(Component text, CallbackInfo ci, String source) {
        if (text == null) return false;
        try {
            String textString = text.getString();
            if (textString == null || textString.isEmpty()) return false;

            // Matching ignores case because both the text and each key are lowered, so a rule
            // "Boss Spawned" matches "BOSS SPAWNED!".
            String lowerText = textString.toLowerCase();

            // Warnings are checked before text-replacement keys; both are skipped when warnings are off.
            if (!NametagEspConfig.isWarningsEnabled()) return false;
            for (Map.Entry<String, String> rule : NametagEspConfig.getWarningRules().entrySet()) {
                String warningText = rule.getKey();
                // Built-in boss warnings are skipped here, so they never cancel a packet through
                // this loop.
                if (NametagEspConfig.isBuiltInBossWarning(warningText)) continue;
                // The first matching rule wins, and the HUD gets the original-case text rather
                // than the lowered copy.
                if (lowerText.contains(warningText.toLowerCase())) {
                    WarningHudRenderer.triggerMessage(textString);
                    ci.cancel();
                    return true;
                }
            }

            // Replacement keys cancel the packet in the same way; only their keys are compared,
            // and the replacement values are not read here.
            for (String key : NametagEspConfig.getTextReplacements().keySet()) {
                if (lowerText.contains(key.toLowerCase())) {
                    WarningHudRenderer.triggerMessage(textString);
                    ci.cancel();
                    return true;
                }
            }
        } catch (Exception e) {
            NametagEspMod.LOGGER.error("[RiftThraller] Error in title interceptor", e);
        }
        return false;
    }
}
