/*
 * Builds the Swing options tab for the categories query. Each optional parameter gets a row
 * holding a clickable label, an enable checkbox and an input, and a result-format chooser comes
 * last. The dialog keeps its own settings object as a staging buffer. saveSettingsTo copies every
 * widget into that buffer, validates it and writes it out. loadSettingsFrom reads stored settings
 * into the buffer and pushes them back into the widgets. Each checkbox decides whether its input
 * is editable, and updateComponents keeps the two in step after any toggle or load.
 */
package com.bratavan.nodes.brevo.v3.operation.getcategories;

import com.bratavan.nodes.brevo.v3.ArrayInput;
import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "GetCategories" Node.
 * The GetCategories operation.
 *
 */
class GetCategoriesNodeDialog extends NodeDialogPane {

    /**
     * This object is separate from the model's settings. It only stages values between the widgets
     * and the NodeSettings objects the framework passes in.
     */
    private final GetCategoriesNodeSettings nodeSettings = new GetCategoriesNodeSettings();
    
    /**
     * Each input below is paired with a checkbox. The input's value and the checkbox's flag are
     * stored side by side, and the flag controls whether the input is editable.
     */
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JComboBox<String> sort;
    private JCheckBox sortEnabled;
    private ArrayInput ids;
    private JCheckBox idsEnabled;
    private JTextField name;
    private JCheckBox nameEnabled;
    private JTextField modifiedSince;
    private JCheckBox modifiedSinceEnabled;
    private JTextField createdSince;
    private JCheckBox createdSinceEnabled;
    /**
     * Holds the mapper objects themselves; only the selected one's identifier is stored.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node. The dialog created here will show up when
     * double clicking on the node in KNIME Analytics Platform.
     */
    GetCategoriesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
            // The grid has three columns: the right-aligned label in column 0, the checkbox in
            // column 1, and the input in column 2. Only the input gets horizontal weight and fill,
            // so it alone stretches with the dialog.
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            
            GridBagConstraints c = new GridBagConstraints();
            // One constraints object is reused for every cell. Each row must therefore reset
            // gridx, weightx, fill and anchor before adding its label, or it inherits the previous
            // input's stretching.
            c.insets = new Insets(2, 2, 2, 2);
            c.gridy = 0;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            
            LabelButton limitLabel = new LabelButton("Limit:");
            panel.add(limitLabel, c);
            
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            limitEnabled = new JCheckBox();
            limitEnabled.addActionListener((e) -> updateComponents());
            // Clicking the label also toggles the checkbox. setSelected does not fire the
            // checkbox's action listeners, so updateComponents is called here explicitly.
            limitLabel.addActionListener((e) -> { limitEnabled.setSelected(!limitEnabled.isSelected()); updateComponents(); });
            panel.add(limitEnabled, c);    
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The spinner takes its starting value and bounds from the settings constants and
            // steps by 1, so arrow clicks stay within the range the settings define.
            limit = new JSpinner(new SpinnerNumberModel(GetCategoriesNodeSettings.LIMIT_DEFAULT_VALUE, GetCategoriesNodeSettings.LIMIT_MINIMUM_VALUE, GetCategoriesNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(limit, c);            
            
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            
            LabelButton offsetLabel = new LabelButton("Offset:");
            panel.add(offsetLabel, c);
            
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            offsetEnabled = new JCheckBox();
            offsetEnabled.addActionListener((e) -> updateComponents());
            offsetLabel.addActionListener((e) -> { offsetEnabled.setSelected(!offsetEnabled.isSelected()); updateComponents(); });
            panel.add(offsetEnabled, c);    
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Same pattern as limit, using offset's own default and bounds.
            offset = new JSpinner(new SpinnerNumberModel(GetCategoriesNodeSettings.OFFSET_DEFAULT_VALUE, GetCategoriesNodeSettings.OFFSET_MINIMUM_VALUE, GetCategoriesNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(offset, c);            
            
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            
            LabelButton sortLabel = new LabelButton("Sort:");
            panel.add(sortLabel, c);
            
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            sortEnabled = new JCheckBox();
            sortEnabled.addActionListener((e) -> updateComponents());
            sortLabel.addActionListener((e) -> { sortEnabled.setSelected(!sortEnabled.isSelected()); updateComponents(); });
            panel.add(sortEnabled, c);    
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Offers only the fixed SORT_VALUES strings, and the selected string is saved as is.
            sort = new JComboBox<>(GetCategoriesNodeSettings.SORT_VALUES);
            panel.add(sort, c);            
            
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            
            LabelButton idsLabel = new LabelButton("Ids:");
            panel.add(idsLabel, c);
            
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            idsEnabled = new JCheckBox();
            idsEnabled.addActionListener((e) -> updateComponents());
            idsLabel.addActionListener((e) -> { idsEnabled.setSelected(!idsEnabled.isSelected()); updateComponents(); });
            panel.add(idsEnabled, c);    
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Multi-value input; the whole list is read through getValues and restored through
            // setValues.
            ids = new ArrayInput();
            panel.add(ids, c);            
            
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            
            LabelButton nameLabel = new LabelButton("Name:");
            panel.add(nameLabel, c);
            
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            nameEnabled = new JCheckBox();
            nameEnabled.addActionListener((e) -> updateComponents());
            nameLabel.addActionListener((e) -> { nameEnabled.setSelected(!nameEnabled.isSelected()); updateComponents(); });
            panel.add(nameEnabled, c);    
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Free text with a preferred width of 30 columns. The dialog does no format check here
            // or on the two date fields below, so text is saved as typed.
            name = new JTextField(30);
            panel.add(name, c);            
            
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            
            LabelButton modifiedSinceLabel = new LabelButton("Modified Since:");
            panel.add(modifiedSinceLabel, c);
            
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            modifiedSinceEnabled = new JCheckBox();
            modifiedSinceEnabled.addActionListener((e) -> updateComponents());
            modifiedSinceLabel.addActionListener((e) -> { modifiedSinceEnabled.setSelected(!modifiedSinceEnabled.isSelected()); updateComponents(); });
            panel.add(modifiedSinceEnabled, c);    
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            modifiedSince = new JTextField(30);
            panel.add(modifiedSince, c);            
            
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            
            LabelButton createdSinceLabel = new LabelButton("Created Since:");
            panel.add(createdSinceLabel, c);
            
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            createdSinceEnabled = new JCheckBox();
            createdSinceEnabled.addActionListener((e) -> updateComponents());
            createdSinceLabel.addActionListener((e) -> { createdSinceEnabled.setSelected(!createdSinceEnabled.isSelected()); updateComponents(); });
            panel.add(createdSinceEnabled, c);    
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            createdSince = new JTextField(30);
            panel.add(createdSince, c);            
            
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            
            // Result format has no enable checkbox. An empty label fills column 1 so the combo box
            // stays in column 2, aligned with the inputs above.
            panel.add(new LabelButton("Result Format:"), c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            resultFormat = new JComboBox<>(GetCategoriesNodeSettings.MAPPERS);
            // The items are ResponseMapper objects, so a dedicated renderer draws them in the
            // list.
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            c.gridy++;

        return panel;
    }

    /**
     * Enables each input only while its checkbox is selected.
     */
    private void updateComponents() {
        // Runs from every checkbox and label listener and at the end of loadSettingsFrom, which is
        // what first brings the inputs in line with the loaded flags.
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
        ids.setEnabled(idsEnabled.isSelected());
        name.setEnabled(nameEnabled.isSelected());
        modifiedSince.setEnabled(modifiedSinceEnabled.isSelected());
        createdSince.setEnabled(createdSinceEnabled.isSelected());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Every widget is copied, including inputs whose checkbox is off, so a disabled value is
        // kept across saves instead of being cleared.
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((Integer) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.sort((String) sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        nodeSettings.ids(ids.getValues());
        nodeSettings.idsEnabled(idsEnabled.isSelected());
        nodeSettings.name(name.getText());
        nodeSettings.nameEnabled(nameEnabled.isSelected());
        nodeSettings.modifiedSince(modifiedSince.getText());
        nodeSettings.modifiedSinceEnabled(modifiedSinceEnabled.isSelected());
        nodeSettings.createdSince(createdSince.getText());
        nodeSettings.createdSinceEnabled(createdSinceEnabled.isSelected());
        // Only the mapper's identifier is stored. getResponseMapper later matches it back to a
        // mapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an InvalidSettingsException leaves the passed
        // settings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // The stored values replace the staging object's fields first, and then each widget is set
        // from those fields.
        nodeSettings.loadSettingsFrom(settings);
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // For a non-editable combo box, a string not found in SORT_VALUES leaves the current
        // selection unchanged.
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        ids.setValues(nodeSettings.ids());
        idsEnabled.setSelected(nodeSettings.idsEnabled());
        name.setText(nodeSettings.name());
        nameEnabled.setSelected(nodeSettings.nameEnabled());
        modifiedSince.setText(nodeSettings.modifiedSince());
        modifiedSinceEnabled.setSelected(nodeSettings.modifiedSinceEnabled());
        createdSince.setText(nodeSettings.createdSince());
        createdSinceEnabled.setSelected(nodeSettings.createdSinceEnabled());        
        // Selects the combo entry using the mapper resolved from the stored identifier, not the
        // identifier string.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // This must come after all checkboxes are set, so that each input's enabled state reflects
        // the loaded flags.
        updateComponents();
    }

}
