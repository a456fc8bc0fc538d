/*
 * Builds the settings dialog for the vector-store deletion node: one Options tab with three rows
 * for the OpenAI-Beta header value, the vector store id and the result format. loadSettingsFrom
 * reads stored settings into a DeleteVectorStoreNodeSettings instance and copies its values into
 * the widgets. saveSettingsTo reads the widgets back into that instance, validates it and writes
 * it out. Both combo boxes take their choices from static arrays of the settings class, so the
 * dialog and the stored values use the same option lists.
 */
package com.bratavan.nodes.openai.v1.operation.deletevectorstore;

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

class DeleteVectorStoreNodeDialog extends NodeDialogPane  {

    /**
     * Intermediate holder reused by every load and save, so it keeps the values from the last of
     * them.
     */
    private final DeleteVectorStoreNodeSettings nodeSettings;

    private JComboBox<String> openAIBeta;
    private JTextField vectorStoreId;
    private JComboBox<ResponseMapper> resultFormat;

    DeleteVectorStoreNodeDialog() {
        nodeSettings = new DeleteVectorStoreNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Each row resets gridx, weightx, fill and anchor on this shared constraints object, then
        // places label, empty spacer and input in columns 0 to 2; gridy increments after every
        // row.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAIBetaLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column receives extra width, so labels stay at their preferred size.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Choices are the fixed OPEN_AI_BETA_VALUES. A JComboBox is not editable by default, so
        // only those strings can be picked.
        openAIBeta = new JComboBox<>(DeleteVectorStoreNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton vectorStoreIdLabel = new LabelButton("Vector Store Id:");
        panel.add(vectorStoreIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Width hint of 30 columns; the HORIZONTAL fill still stretches the field with the dialog.
        vectorStoreId = new JTextField(30);
        panel.add(vectorStoreId, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(DeleteVectorStoreNodeSettings.MAPPERS);
        // The custom renderer decides how each ResponseMapper appears in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The cast is needed because getSelectedItem returns Object; the chosen string becomes the
        // OpenAI-Beta header the model sends.
        nodeSettings.openAIBeta((String)openAIBeta.getSelectedItem());
        nodeSettings.vectorStoreId(vectorStoreId.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty vector store id throws and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // On a non-editable combo box, setSelectedItem only selects values in its list. A stored
        // string outside OPEN_AI_BETA_VALUES leaves the current selection as it was.
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        vectorStoreId.setText(nodeSettings.vectorStoreId());
        // The mapper comes from the same static array that fills the combo, so it is found in the
        // list; an unknown identifier makes getResponseMapper throw.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
