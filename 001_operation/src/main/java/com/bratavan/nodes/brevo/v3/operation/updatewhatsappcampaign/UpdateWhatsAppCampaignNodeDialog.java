/*
 * A KNIME settings dialog for the node that updates a WhatsApp campaign, with one "Options" tab
 * laid out in three rows: campaign id, JSON body and result format. The widgets are not bound to
 * the settings as they change. loadSettingsFrom fills a private settings object from the stored
 * values and copies it into the widgets, and saveSettingsTo does the reverse, then validates the
 * result and writes it out. Both steps go through the same settings class that the node model
 * reads, so the keys and defaults stay in one place.
 */
package com.bratavan.nodes.brevo.v3.operation.updatewhatsappcampaign;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class UpdateWhatsAppCampaignNodeDialog extends NodeDialogPane {

    /**
     * Holds values only while settings are loaded or saved; the widgets hold the live state
     * between those calls.
     */
    private final UpdateWhatsAppCampaignNodeSettings nodeSettings = new UpdateWhatsAppCampaignNodeSettings();

    private JSpinner campaignId;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    UpdateWhatsAppCampaignNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    private  Component createOptionsPanel() {
        // The empty border adds a 10-pixel margin on every side of the grid.
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10 ,10));

        // One constraints object is reused for every cell, so each row must reset gridx, weightx,
        // fill and anchor before adding its first cell.
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2,2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // Labels get no stretch and sit against the right edge of their column, next to their
        // input.
        c.anchor = GridBagConstraints.EAST;

        final var campaignIdLabel = new LabelButton("Campaign Id:");
        panel.add(campaignIdLabel, c);
        c.gridx++;

        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the middle column; the shared layout leaves this column blank.
        panel.add(new JLabel(""), c);
        c.gridx++;

        // Only the input column takes spare width, so widening the dialog widens the fields and
        // not the labels.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // boxed step size selects the Number/Comparable constructor, which accepts null bounds
        final var campaignIdModel = new SpinnerNumberModel(
            UpdateWhatsAppCampaignNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
            UpdateWhatsAppCampaignNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,
            UpdateWhatsAppCampaignNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE,
            Integer.valueOf(1)
        );

        campaignId = new JSpinner(campaignIdModel);
        panel.add(campaignId, c);
        // Moves to the next row and back to the first column before the next label is placed.
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;

        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        final var bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        // JSON highlighting and code folding only affect editing; the text goes out unchanged as
        // the request body.
        bodyTextArea.setSyntaxEditingStyle("text/json");
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // Without a preferred size the editor would collapse to a single line, since the grid cell
        // does not fill vertically.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;

        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box lists exactly the mapper array the settings class uses to resolve the
        // stored identifier, so every item it shows can be found again.
        resultFormat = new JComboBox<ResponseMapper>(UpdateWhatsAppCampaignNodeSettings.MAPPERS);
        // The custom renderer decides how each mapper is shown; the stored value is the mapper's
        // identifier, not its label.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;


        return panel;

    }

    private void updateComponents() { }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner model holds Integer values, so the cast matches; the value is unboxed into
        // the int setter.
        nodeSettings.campaignId((Integer) campaignId.getValue());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validates before writing, so a missing result format raises InvalidSettingsException and
        // stops the dialog from applying.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys fall back to the defaults in the settings class, so older or empty settings
        // still load.
        nodeSettings.loadSettingsFrom(settings);

        campaignId.setValue(nodeSettings.campaignId());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws when the stored identifier matches none of the listed mappers.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
