/*
 * Presents a single Options tab in which the user picks the OpenAI-Beta header value, types a
 * thread id and chooses how the response is turned into a table. The dialog keeps its own settings
 * object as a go-between. Loading fills that object from the stored settings and then copies its
 * values into the widgets. Saving copies the widgets back into it, validates it and only then
 * writes it out, so an incomplete form is rejected instead of stored.
 */
package com.bratavan.nodes.openai.v1.operation.getthread;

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

class GetThreadNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the settings, filled from the widgets on save and from stored settings on
     * load; the node model creates its own separate instance.
     */
    private final GetThreadNodeSettings nodeSettings;

    private JComboBox<String> openAIBeta;

    private JTextField threadId;

    private JComboBox<ResponseMapper> resultFormat;

    GetThreadNodeDialog() {
        super();

        nodeSettings = new GetThreadNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // All three rows follow the same pattern: an east-anchored label in column 0, an empty
        // label as a spacer in column 1, and a widget in column 2. Only the widget gets horizontal
        // weight, so widening the dialog stretches the inputs and not the labels.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var openAiBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAiBetaLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        openAIBeta = new JComboBox<>(GetThreadNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var threadIdLabel = new LabelButton("Thread Id:");
        panel.add(threadIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        threadId = new JTextField(30);
        panel.add(threadId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds ResponseMapper objects rather than strings, so a renderer is needed
        // to display them; on save the selected object is reduced to its identifier string.
        resultFormat = new JComboBox<>(GetThreadNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;


        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // All three values are copied before validation, so a blank field throws
        // InvalidSettingsException and nothing is written to the settings.
        nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
        nodeSettings.threadId(threadId.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        threadId.setText(nodeSettings.threadId());
        // Selection is made with the mapper instance taken from MAPPERS, which is the same object
        // the combo box was filled with, so it matches. getResponseMapper throws if the stored
        // identifier names no known mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
