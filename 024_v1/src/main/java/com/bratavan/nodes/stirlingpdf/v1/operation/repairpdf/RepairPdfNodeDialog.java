/*
 * Builds the Repair PDF node's options tab, with a file picker and a result-format combo box. On
 * load, settings go into a RepairPdfNodeSettings instance and from there into the widgets. On
 * save, widget values are copied back into that instance, checked, and only then written out, so
 * the settings object sits between the widgets and KNIME's NodeSettings.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.repairpdf;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class RepairPdfNodeDialog extends NodeDialogPane {
    /**
     * Holds values while they pass between the widgets and NodeSettings, so the settings class
     * does both the validation and the key handling.
     */
    private final RepairPdfNodeSettings nodeSettings;
    private FilePicker fileInput;
    private JComboBox<ResponseMapper> resultFormat;

    RepairPdfNodeDialog() {
        nodeSettings = new RepairPdfNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row fills three grid columns: a right-aligned label, an empty placeholder label, and an
     * input that takes all spare width (weightx 1).
     */
    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);

        // The empty JLabel fills the middle column so the inputs line up in the third column on
        // every row.
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, c);

        // Starts the second row by going back to column 0 and restoring the label constraints that
        // the previous input changed.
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
        // The combo is built from the same MAPPERS array that getResponseMapper searches, so the
        // mapper returned on load is one of the combo's own items and can be selected.
        resultFormat = new JComboBox<>(RepairPdfNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        // Widget values are copied in before validation, so an empty file path throws
        // InvalidSettingsException and nothing gets written to settings.
        nodeSettings.fileInput(fileInput.getFile());
        // The cast holds because the combo only contains ResponseMapper items; its identifier is
        // the value stored.
        nodeSettings.resultFormat(
                ((ResponseMapper) resultFormat.getSelectedItem())
                        .identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
                                    final PortObjectSpec[] specs) throws NotConfigurableException {
        // Settings are loaded first and then pushed into the widgets, and getResponseMapper throws
        // if the stored format matches no mapper.
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
