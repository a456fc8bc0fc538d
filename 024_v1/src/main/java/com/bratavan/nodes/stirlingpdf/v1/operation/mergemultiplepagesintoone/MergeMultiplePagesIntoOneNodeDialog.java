/*
 * Builds the settings dialog for the merge-multiple-pages operation, a single Options tab with a
 * file picker, a pages-per-sheet spinner, an add-border checkbox and a result-format combo box.
 * Each optional value sits beside an enable checkbox, and updateComponents disables the value
 * widget whenever its checkbox is clear. Loading copies stored settings into a private
 * MergeMultiplePagesIntoOneNodeSettings, then into the widgets, then refreshes the enabled states.
 * Saving copies every widget back, validates and writes.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.mergemultiplepagesintoone;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class MergeMultiplePagesIntoOneNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder, filled from stored settings on load and from the widgets on save.
     */
    private final MergeMultiplePagesIntoOneNodeSettings nodeSettings = new MergeMultiplePagesIntoOneNodeSettings();

    private FilePicker fileInput;
    private JSpinner pagesPerSheet;
    private JCheckBox pagesPerSheetEnabled;
    private JCheckBox addBorder;
    private JCheckBox addBorderEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    MergeMultiplePagesIntoOneNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        // Every row shares a three-column grid: a label, then an enable checkbox or empty
        // placeholder, then a value widget that takes all extra width.
        constraints.gridy = 0;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var pagesPerSheetLabel = new LabelButton("Pages Per Sheet:");
        panel.add(pagesPerSheetLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;

        // Clicking the checkbox, or the label button that flips it, refreshes which widgets are
        // enabled. The label handler calls updateComponents itself because setSelected fires no
        // action event.
        pagesPerSheetEnabled = new JCheckBox();
        pagesPerSheetEnabled.addActionListener(e -> updateComponents());
        pagesPerSheetLabel.addActionListener(e -> {
            pagesPerSheetEnabled.setSelected(!pagesPerSheetEnabled.isSelected());
            updateComponents();
        });
        panel.add(pagesPerSheetEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Default, minimum and maximum come from the settings constants, with a step of 1. The
        // number model rejects values outside that range.
        pagesPerSheet = new JSpinner(new SpinnerNumberModel(
                MergeMultiplePagesIntoOneNodeSettings.PAGES_PER_SHEET_DEFAULT_VALUE,
                MergeMultiplePagesIntoOneNodeSettings.PAGES_PER_SHEET_MINIMUM_VALUE,
                MergeMultiplePagesIntoOneNodeSettings.PAGES_PER_SHEET_MAXIMUM_VALUE,
                Integer.valueOf(1)
        ));
        panel.add(pagesPerSheet, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var addBorderLabel = new LabelButton("Add Border:");
        panel.add(addBorderLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;

        addBorderEnabled = new JCheckBox();
        addBorderEnabled.addActionListener(e -> updateComponents());
        addBorderLabel.addActionListener(e -> {
            addBorderEnabled.setSelected(!addBorderEnabled.isSelected());
            updateComponents();
        });
        panel.add(addBorderEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // This checkbox's state is the border flag itself. addBorderEnabled only controls whether
        // it can be edited.
        addBorder = new JCheckBox("true");
        panel.add(addBorder, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(MergeMultiplePagesIntoOneNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;

        return panel;
    }

    /**
     * Keeps each value widget's enabled state in step with its enable checkbox. Disabling a widget
     * does not clear its value.
     */
    private void updateComponents() {
        pagesPerSheet.setEnabled(pagesPerSheetEnabled.isSelected());
        addBorder.setEnabled(addBorderEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        // Values are read even from disabled widgets and saved alongside their enable flags, so a
        // later load restores both.
        nodeSettings.pagesPerSheet((Integer) pagesPerSheet.getValue());
        nodeSettings.pagesPerSheetEnabled(pagesPerSheetEnabled.isSelected());
        nodeSettings.addBorder(addBorder.isSelected());
        nodeSettings.addBorderEnabled(addBorderEnabled.isSelected());
        // Every combo item comes from MAPPERS, so the cast holds. Only the identifier is stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // An empty or null file path makes validation throw, and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());
        pagesPerSheet.setValue(nodeSettings.pagesPerSheet());
        pagesPerSheetEnabled.setSelected(nodeSettings.pagesPerSheetEnabled());
        addBorder.setSelected(nodeSettings.addBorder());
        addBorderEnabled.setSelected(nodeSettings.addBorderEnabled());
        // getResponseMapper returns one of the same MAPPERS objects the combo holds, so the
        // selection matches. An unknown identifier throws NoSuchElementException.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // This call is needed because the setSelected calls above fire no action events. Without
        // it, the enabled states would stay as they were before the load.
        updateComponents();
    }
}
