/*
 * Builds the settings dialog for splitting a PDF: a single "Options" tab laid out in a
 * three-column grid of label, enable checkbox and value widget. A private SplitPdfNodeSettings
 * instance acts as a buffer between the widgets and the stored settings. loadSettingsFrom fills
 * that instance and pushes its values into the widgets, while saveSettingsTo copies the widget
 * values back, validates them and writes them out. Horizontal divisions, vertical divisions and
 * merge each have an enable checkbox, and updateComponents keeps the matching value widget's
 * enabled state in step with it after every toggle and after loading.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf;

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

/**
 * The settings dialog pane for the <em>Split PDF</em> node.
 * 
 */
class SplitPdfNodeDialog extends NodeDialogPane {

    /**
     * Reused across every load and save, so it holds the values last moved between the widgets and
     * the stored settings; the model keeps its own separate instance.
     */
    private final SplitPdfNodeSettings nodeSettings = new SplitPdfNodeSettings();

    private FilePicker fileInput;
    private JSpinner horizontalDivisions;
    /**
     * Paired with horizontalDivisions: this state is saved as horizontalDivisionsEnabled, and the
     * model adds the divisions form field only when it is set. The spinner value is saved either
     * way, even while the spinner is disabled.
     */
    private JCheckBox horizontalDivisionsEnabled;
    private JSpinner verticalDivisions;
    private JCheckBox verticalDivisionsEnabled;
    private JCheckBox merge;
    private JCheckBox mergeEnabled;
    /**
     * Holds the ResponseMapper objects from SplitPdfNodeSettings.MAPPERS; only the selected
     * mapper's identifier is persisted.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Construct a new dialog.
     */
    SplitPdfNodeDialog() {
        super();

        // The panel is built in the constructor, so every widget field is set before the framework
        // can call loadSettingsFrom or saveSettingsTo.
        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row follows one pattern. Column 0 holds a right-anchored label with weightx 0, column
     * 1 holds a checkbox or an empty placeholder, and column 2 holds the value widget with weightx
     * 1 and horizontal fill, so only the value column grows when the dialog is widened. The single
     * constraints object is mutated between adds, so each row must reset gridx, weightx, fill and
     * anchor before its first cell.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // An empty label fills column 1 in rows without an enable checkbox, which keeps the value
        // widget in column 2 aligned with the other rows.
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton horizontalDivisionsLabel = new LabelButton("Horizontal Divisions:");
        panel.add(horizontalDivisionsLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        horizontalDivisionsEnabled = new JCheckBox();
        horizontalDivisionsEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox in code. setSelected does not fire the
        // checkbox's ActionListener, so updateComponents has to be called here explicitly.
        horizontalDivisionsLabel.addActionListener(e -> {
            horizontalDivisionsEnabled.setSelected(!horizontalDivisionsEnabled.isSelected());
            updateComponents();
        });
        panel.add(horizontalDivisionsEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The settings supply null minimum and maximum, which leaves the SpinnerNumberModel
        // unbounded, so any integer, negatives included, can be entered; the step is 1.
        horizontalDivisions = new JSpinner(new SpinnerNumberModel(SplitPdfNodeSettings.HORIZONTAL_DIVISIONS_DEFAULT_VALUE,
                SplitPdfNodeSettings.HORIZONTAL_DIVISIONS_MINIMUM_VALUE, SplitPdfNodeSettings.HORIZONTAL_DIVISIONS_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(horizontalDivisions, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton verticalDivisionsLabel = new LabelButton("Vertical Divisions:");
        panel.add(verticalDivisionsLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        verticalDivisionsEnabled = new JCheckBox();
        verticalDivisionsEnabled.addActionListener(e -> updateComponents());
        verticalDivisionsLabel.addActionListener(e -> {
            verticalDivisionsEnabled.setSelected(!verticalDivisionsEnabled.isSelected());
            updateComponents();
        });
        panel.add(verticalDivisionsEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        verticalDivisions = new JSpinner(new SpinnerNumberModel(SplitPdfNodeSettings.VERTICAL_DIVISIONS_DEFAULT_VALUE,
                SplitPdfNodeSettings.VERTICAL_DIVISIONS_MINIMUM_VALUE, SplitPdfNodeSettings.VERTICAL_DIVISIONS_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(verticalDivisions, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton mergeLabel = new LabelButton("Merge:");
        panel.add(mergeLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        mergeEnabled = new JCheckBox();
        mergeEnabled.addActionListener(e -> updateComponents());
        mergeLabel.addActionListener(e -> {
            mergeEnabled.setSelected(!mergeEnabled.isSelected());
            updateComponents();
        });
        panel.add(mergeEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // This checkbox holds the merge value itself, while mergeEnabled only decides whether that
        // value is sent at all.
        merge = new JCheckBox("true");
        panel.add(merge, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo box is filled from a non-empty array, so it starts with the first mapper
        // selected and getSelectedItem is not null on save.
        resultFormat = new JComboBox<>(SplitPdfNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;

        return panel;
    }

    /**
     * Only the enabled state changes; values are kept, so re-enabling a parameter restores the
     * value it had before.
     */
    private void updateComponents() {
        horizontalDivisions.setEnabled(horizontalDivisionsEnabled.isSelected());
        verticalDivisions.setEnabled(verticalDivisionsEnabled.isSelected());
        merge.setEnabled(mergeEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.horizontalDivisions((int) horizontalDivisions.getValue());
        nodeSettings.horizontalDivisionsEnabled(horizontalDivisionsEnabled.isSelected());
        nodeSettings.verticalDivisions((int) verticalDivisions.getValue());
        nodeSettings.verticalDivisionsEnabled(verticalDivisionsEnabled.isSelected());
        nodeSettings.merge(merge.isSelected());
        nodeSettings.mergeEnabled(mergeEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());
        horizontalDivisions.setValue(nodeSettings.horizontalDivisions());
        horizontalDivisionsEnabled.setSelected(nodeSettings.horizontalDivisionsEnabled());
        verticalDivisions.setValue(nodeSettings.verticalDivisions());
        verticalDivisionsEnabled.setSelected(nodeSettings.verticalDivisionsEnabled());
        merge.setSelected(nodeSettings.merge());
        mergeEnabled.setSelected(nodeSettings.mergeEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // setSelected on the checkboxes fires no ActionEvent, so without this call the value
        // widgets would keep whatever enabled state they had before loading.
        updateComponents();
    }

}
