/*
 * Edits the random-recipes settings in one Options tab, laid out as rows of label, enable checkbox
 * and value widget. Each optional parameter (limit license, tags, number) has an enable checkbox.
 * Its state decides whether the model sends the parameter, and through updateComponents it
 * switches the value widget on or off; clicking the label toggles the same checkbox. The dialog
 * keeps its own settings object: loadSettingsFrom fills it from stored settings and copies it into
 * the widgets, and saveSettingsTo copies the widgets back, validating before it writes.
 */
package com.bratavan.nodes.spoonacular.operation.getrandomrecipes;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetRandomRecipesNodeDialog extends NodeDialogPane {

    private final GetRandomRecipesNodeSettings nodeSettings = new GetRandomRecipesNodeSettings();

    /**
     * Value widget whose selected state is the boolean that gets sent; its text just reads "true".
     */
    private JCheckBox limitLicense;

    /**
     * Each …Enabled checkbox is saved as the matching enabled flag and controls whether its value
     * widget can be edited.
     */
    private JCheckBox limitLicenseEnabled;

    private JTextField tags;

    private JCheckBox tagsEnabled;

    private JSpinner number;

    private JCheckBox numberEnabled;

    /**
     * Holds the ResponseMapper objects themselves rather than their identifiers, so saving reads
     * identifier() from the selected item.
     */
    private JComboBox<ResponseMapper> resultFormat;

    GetRandomRecipesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every row. Column 0 holds the right-aligned label,
        // column 1 the enable checkbox, and column 2 the value widget, which stretches with
        // weightx 1. Each row resets gridx, weightx, fill and anchor before adding its label.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton limitLicenseLabel = new LabelButton("Limit License:");
        panel.add(limitLicenseLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        limitLicenseEnabled = new JCheckBox();
        limitLicenseEnabled.addActionListener(e -> updateComponents());
        // setSelected does not fire ActionEvents, so the label handler must call updateComponents
        // itself after toggling, or the value widget's enabled state would lag behind the
        // checkbox.
        limitLicenseLabel.addActionListener(e -> {
            limitLicenseEnabled.setSelected(!limitLicenseEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitLicenseEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        limitLicense = new JCheckBox("true");
        panel.add(limitLicense, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton tagsLabel = new LabelButton("Tags:");
        panel.add(tagsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        tagsEnabled = new JCheckBox();
        tagsEnabled.addActionListener(e -> updateComponents());
        tagsLabel.addActionListener(e -> {
            tagsEnabled.setSelected(!tagsEnabled.isSelected());
            updateComponents();
        });
        panel.add(tagsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        tags = new JTextField(30);
        panel.add(tags, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton numberLabel = new LabelButton("Number:");
        panel.add(numberLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        numberEnabled = new JCheckBox();
        numberEnabled.addActionListener(e -> updateComponents());
        numberLabel.addActionListener(e -> {
            numberEnabled.setSelected(!numberEnabled.isSelected());
            updateComponents();
        });
        panel.add(numberEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Min, max and default come from the settings constants, with step 1. The save path casts
        // the value to Integer, so the model's values must stay Integer.
        number = new JSpinner(new SpinnerNumberModel(
            GetRandomRecipesNodeSettings.NUMBER_DEFAULT_VALUE,
            GetRandomRecipesNodeSettings.NUMBER_MINIMUM_VALUE,
            GetRandomRecipesNodeSettings.NUMBER_MAXIMUM_VALUE,
            Integer.valueOf(1)
        ));
        panel.add(number, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        // Empty placeholder in the checkbox column keeps the combo box in column 2; the result
        // format has no enable toggle and is always sent.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        resultFormat = new JComboBox<>(GetRandomRecipesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Only enables or disables widgets and never clears their values, so a disabled parameter
     * keeps its last value for when it is re-enabled.
     */
    private void updateComponents() {
        limitLicense.setEnabled(limitLicenseEnabled.isSelected());
        tags.setEnabled(tagsEnabled.isSelected());
        number.setEnabled(numberEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        nodeSettings.limitLicense(limitLicense.isSelected());
        nodeSettings.limitLicenseEnabled(limitLicenseEnabled.isSelected());
        nodeSettings.tags(tags.getText());
        nodeSettings.tagsEnabled(tagsEnabled.isSelected());
        // Unboxes the spinner's current value. Text typed into the spinner but not yet committed
        // is not included.
        nodeSettings.number(((Integer) number.getValue()).intValue());
        nodeSettings.numberEnabled(numberEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an InvalidSettingsException leaves the
        // target settings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        limitLicense.setSelected(nodeSettings.limitLicense());
        limitLicenseEnabled.setSelected(nodeSettings.limitLicenseEnabled());
        tags.setText(nodeSettings.tags());
        tagsEnabled.setSelected(nodeSettings.tagsEnabled());
        number.setValue(nodeSettings.number());
        numberEnabled.setSelected(nodeSettings.numberEnabled());
        // getResponseMapper returns an element of the same MAPPERS array the combo box holds, so
        // selecting it by instance matches an entry.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Must run after the checkboxes are restored, so each value widget's enabled state
        // reflects the loaded flags.
        updateComponents();
    }

}
