/*
 * Builds the options tab of the node's configuration dialog and moves values between its three
 * widgets and an UpdateSmsCampaignStatusNodeSettings instance. Each of the three grid rows holds a
 * label, an empty spacer label, and a field that takes all extra width. loadSettingsFrom fills the
 * settings object from the stored settings and then copies each value into its widget.
 * saveSettingsTo goes the other way: it copies the widgets into the same settings object,
 * validates it and writes it out.
 */
package com.bratavan.nodes.brevo.v3.operation.updatesmscampaignstatus;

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
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class UpdateSmsCampaignStatusNodeDialog extends NodeDialogPane {

    /**
     * Kept for the dialog's lifetime as a buffer between the stored node settings and the widgets;
     * both load and save pass through it.
     */
    private final UpdateSmsCampaignStatusNodeSettings nodeSettings;

    private JSpinner campaignId;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    UpdateSmsCampaignStatusNodeDialog() {
        this.nodeSettings = new UpdateSmsCampaignStatusNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row must reset gridx, weightx,
        // fill and anchor before placing its label, or the previous row's values carry over.
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var campaignIdLabel = new LabelButton("Campaign Id:");
        panel.add(campaignIdLabel, c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Minimum and maximum come from the settings class and are null there, which
        // SpinnerNumberModel treats as no bound; the step is 1 and the default is 0.
        this.campaignId = new JSpinner(new SpinnerNumberModel(
            UpdateSmsCampaignStatusNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
            UpdateSmsCampaignStatusNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,
            UpdateSmsCampaignStatusNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.campaignId, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        var bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        this.body = new RTextScrollPane(bodyTextArea);
        this.body.setPreferredSize(new Dimension(400, 300)); // 设置合适的大小
        panel.add(this.body, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo lists exactly the mappers in MAPPERS, so any selection has an identifier that
        // getResponseMapper can find again.
        this.resultFormat = new JComboBox<>(UpdateSmsCampaignStatusNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy += 1;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner model holds Integer values, so the cast succeeds and the value is unboxed
        // into the int setter.
        this.nodeSettings.campaignId((Integer) this.campaignId.getValue());
        this.nodeSettings.body(this.body.getTextArea().getText());
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Validation runs after all three values are copied, so an empty result format aborts the
        // save with InvalidSettingsException before anything is written.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        this.campaignId.setValue(this.nodeSettings.campaignId());
        this.body.getTextArea().setText(this.nodeSettings.body());
        // Selection goes through getResponseMapper, which looks the stored identifier up in
        // MAPPERS and throws NoSuchElementException if none matches.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        updateComponents();
    }

}
