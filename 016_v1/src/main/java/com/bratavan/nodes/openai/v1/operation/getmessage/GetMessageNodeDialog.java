/*
 * Builds a one-tab Swing form for the beta header value, thread id, message id and result format
 * of a single-message lookup, and moves those values between the form and the stored node
 * settings. createOptionsPanel lays out four rows on a GridBagLayout; each row has an
 * east-anchored label, an empty spacer label and an input that stretches. On load, stored settings
 * are read into a GetMessageNodeSettings instance and pushed into the widgets. On save, the
 * widgets are copied back into that same instance, validated and written out, so a blank id stops
 * the dialog from saving.
 */
package com.bratavan.nodes.openai.v1.operation.getmessage;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetMessageNodeDialog extends NodeDialogPane {

    /**
     * Shared by load and save: load fills it from stored settings, and save overwrites each of its
     * four fields from the widgets before writing it out.
     */
    private final GetMessageNodeSettings nodeSettings = new GetMessageNodeSettings();

    // Global Components
    private JComboBox<String> openAIBeta;

    // Options Components
    private JTextField threadId;
    private JTextField messageId;

    /**
     * Holds mapper objects rather than strings; only the chosen mapper's identifier is persisted.
     */
    private JComboBox<ResponseMapper> resultFormat;

    GetMessageNodeDialog() {
        // The widget fields are assigned inside createOptionsPanel, so load and save rely on this
        // call having run first.
        this.addTab("Options", this.createOptionsPanel());
    }

    private Component createOptionsPanel() {

        final JPanel p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; otherwise values from the previous cell would carry over.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // Label cells get weightx 0, so extra width goes to the input column, which has weightx 1
        // and fills horizontally.
        c.anchor = GridBagConstraints.EAST;
        LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
        p.add(openAIBetaLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Choices come from the settings class, so the dialog and the default value share one
        // list.
        this.openAIBeta = new JComboBox<>(GetMessageNodeSettings.OPEN_AI_BETA_VALUES);
        p.add(openAIBeta, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton threadIdLabel = new LabelButton("Thread Id:");
        p.add(threadIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.threadId = new JTextField(30);
        p.add(this.threadId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton messageIdLabel = new LabelButton("Message Id:");
        p.add(messageIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.messageId = new JTextField(30);
        p.add(this.messageId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        p.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat = new JComboBox<>(GetMessageNodeSettings.MAPPERS);
        // Mappers are shown through this renderer rather than their toString.
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        p.add(this.resultFormat, c);
        c.gridy++;

        return p;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        // The combo is not editable, so the selected item is one of OPEN_AI_BETA_VALUES, or null
        // if nothing is selected.
        this.nodeSettings.openAIBeta((String) this.openAIBeta.getSelectedItem());
        this.nodeSettings.threadId(this.threadId.getText());
        this.nodeSettings.messageId(this.messageId.getText());
        // Stores the identifier, which getResponseMapper later matches back against MAPPERS.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // An empty text field yields "" from getText, which the isEmpty checks reject before
        // anything is written.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {

        this.nodeSettings.loadSettingsFrom(settings);

        // For a non-editable JComboBox, a value not in the list leaves the current selection
        // unchanged.
        this.openAIBeta.setSelectedItem(this.nodeSettings.openAIBeta());
        this.threadId.setText(this.nodeSettings.threadId());
        this.messageId.setText(this.nodeSettings.messageId());
        // getResponseMapper throws if the stored identifier matches no mapper, so loading stops
        // here in that case.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        this.updateComponents();
    }
}
