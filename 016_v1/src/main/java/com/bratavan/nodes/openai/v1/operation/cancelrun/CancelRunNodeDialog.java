/*
 * Builds the one-tab options form for cancelling a run and moves values between its widgets and a
 * CancelRunNodeSettings instance. The form has four rows in a GridBagLayout, each with a label, an
 * empty spacer label and an input. loadSettingsFrom fills the settings object from stored settings
 * and then pushes its values into the widgets. saveSettingsTo goes the other way: it copies the
 * widgets into the settings object, validates it and then writes it. The constructor builds every
 * widget, so both methods can rely on the fields being set.
 */
package com.bratavan.nodes.openai.v1.operation.cancelrun;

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

/**
 * Dialog for the "Cancel a run that is `in_progress`." operation
 */
class CancelRunNodeDialog extends NodeDialogPane {

    /**
     * This instance belongs to the dialog only; values reach the node model solely through the
     * NodeSettings objects passed to save and load.
     */
    private final CancelRunNodeSettings nodeSettings;
    private JComboBox<String> openAIBeta;
    private JTextField threadId;
    private JTextField runId;
    private JComboBox<ResponseMapper> resultFormat;

    CancelRunNodeDialog() {
        super();
        nodeSettings = new CancelRunNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row must reset gridx, weightx,
        // fill and anchor; a missed reset would carry the previous input's stretch into the next
        // label.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx =  0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAIBetaLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so that every input sits in the third column and
        // the inputs line up.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column gets weight, so extra dialog width goes to the inputs and the
        // labels keep their preferred size.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        openAIBeta = new JComboBox<>(CancelRunNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx =  0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton threadIdLabel = new LabelButton("Thread Id:");
        panel.add(threadIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        threadId = new JTextField(30);
        panel.add(threadId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx =  0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton runIdLabel = new LabelButton("Run Id:");
        panel.add(runIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        runId = new JTextField(30);
        panel.add(runId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx =  0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(CancelRunNodeSettings.MAPPERS);
        // Without this renderer the combo box would show each mapper's toString rather than the
        // text ResponseMapper chooses for it.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    @SuppressWarnings({"unused"})
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The combo box is built from OPEN_AI_BETA_VALUES and is not editable, so the selection is
        // one of those strings.
        nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
        nodeSettings.threadId(threadId.getText());
        nodeSettings.runId(runId.getText());
        // Only the mapper's identifier string is stored; getResponseMapper turns it back into a
        // mapper later.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing means an empty Thread Id or Run Id throws
        // InvalidSettingsException, and nothing is written to the settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // setSelectedItem on a non-editable combo box ignores a value that is not in its list, so
        // an unknown stored beta value leaves the current selection unchanged.
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        threadId.setText(nodeSettings.threadId());
        runId.setText(nodeSettings.runId());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS, so a bad
        // stored result format surfaces here.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
