/*
 * Defines the node's settings dialog: one "Options" tab with a four-row form for the OpenAI-Beta
 * header, vector store id, file id and result format. loadSettingsFrom reads stored settings into
 * a private DeleteVectorStoreFileNodeSettings and copies its values into the widgets.
 * saveSettingsTo goes the other way: it copies the widget values into that object, validates it
 * and then writes it. Both directions pass through the settings class, so key names, defaults and
 * required-field checks come from there.
 */
package com.bratavan.nodes.openai.v1.operation.deletevectorstorefile;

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

class DeleteVectorStoreFileNodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the settings that sits between the widgets and the NodeSettings objects in
     * both load and save.
     */
    private final DeleteVectorStoreFileNodeSettings nodeSettings =
            new DeleteVectorStoreFileNodeSettings();

    /**
     * Offers the OPEN_AI_BETA_VALUES entries; the selected string becomes the OpenAI-Beta request
     * header.
     */
    private JComboBox<String> openAIBeta;

    private JTextField vectorStoreId;

    private JTextField fileId;

    /**
     * Holds ResponseMapper objects rather than strings; saving stores only the selected mapper's
     * identifier.
     */
    private JComboBox<ResponseMapper> resultFormat;

    DeleteVectorStoreFileNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a three-column grid. Column 0 holds an east-aligned label, column 1 an empty spacer
     * label, and column 2 the input. Only column 2 gets weightx 1, so it takes all extra width. A
     * single GridBagConstraints object is reused for every component, so each row must reset
     * gridx, weightx, fill and anchor, or values from the previous input would carry over into the
     * next label.
     */
    private Component createOptionsPanel() {

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // openAI beta
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton openAiBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAiBetaLabel, c);

        // Spacer cell keeps the inputs in column 2 for every row.
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        openAIBeta = new JComboBox<>(DeleteVectorStoreFileNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);

        // vector store id
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var vectorStoreIdLabel = new LabelButton("Vector Store Id:");
        panel.add(vectorStoreIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Thirty columns sets the preferred width only; the field still stretches because fill is
        // HORIZONTAL.
        vectorStoreId = new JTextField(30);
        panel.add(vectorStoreId, c);

        // file id
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var fileIdLabel = new LabelButton("File Id:");
        panel.add(fileIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileId = new JTextField(30);
        panel.add(fileId, c);

        // result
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
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(DeleteVectorStoreFileNodeSettings.MAPPERS);
        // The combo holds mapper objects, so ResponseMapper's own renderer draws them instead of
        // the default toString rendering.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    /**
     * Empty hook, called last in loadSettingsFrom after all widgets are filled.
     */
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The casts assume the combos hold only the String and ResponseMapper items added in
        // createOptionsPanel.
        nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
        nodeSettings.vectorStoreId(vectorStoreId.getText());
        nodeSettings.fileId(fileId.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        // Validation runs before writing. An empty File Id field, for example, throws "Value for
        // “File Id” is required." and nothing reaches settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // Keys absent from settings fall back to the settings class defaults, so ids that were
        // never set load as null.
        nodeSettings.loadSettingsFrom(settings);
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        vectorStoreId.setText(nodeSettings.vectorStoreId());
        fileId.setText(nodeSettings.fileId());
        // getResponseMapper finds the mapper object whose identifier equals the stored format and
        // throws if no entry in MAPPERS matches.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
