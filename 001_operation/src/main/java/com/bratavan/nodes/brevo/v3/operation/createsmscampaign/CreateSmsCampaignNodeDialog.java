/*
 * Provides the configuration dialog for creating an SMS campaign: one Options tab holds a JSON
 * editor for the request body and a combo box of response mappers. Loading copies the stored
 * settings into a private settings object and then into the widgets. Saving goes the other way: it
 * reads the widgets into that object, validates it and writes it out.
 */
package com.bratavan.nodes.brevo.v3.operation.createsmscampaign;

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

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "CreateSmsCampaign" Node.
 *
 */
class CreateSmsCampaignNodeDialog extends NodeDialogPane {

    /**
     * Sits between the widgets and the stored settings; each load and save passes through it, so
     * it holds whatever was last loaded or saved.
     */
    private final CreateSmsCampaignNodeSettings nodeSettings = new CreateSmsCampaignNodeSettings();

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    CreateSmsCampaignNodeDialog() {
        this.addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; otherwise values left from the previous cell would carry over.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label1 = new LabelButton("Body:");
        panel.add(label1, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the middle column so every row keeps the same three-column shape of
        // label, spacer and editor.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the editor column gets weightx 1, so extra width goes to the field while the labels
        // stay at their preferred size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        // The scroll pane wraps the text area; save and load reach the text through
        // body.getTextArea().
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));

        panel.add(body, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label = new LabelButton("Result Format:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the shared static MAPPERS instances, so the mapper returned by
        // getResponseMapper is the same object as the one in the list and setSelectedItem can
        // select it.
        resultFormat = new JComboBox<>(CreateSmsCampaignNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());

        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The selected item's identifier is stored, not the mapper itself; validation runs before
        // writing, so an empty result format throws and nothing is written.
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Settings are loaded first so the widgets below show either the stored values or the
        // defaults for missing keys.
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
