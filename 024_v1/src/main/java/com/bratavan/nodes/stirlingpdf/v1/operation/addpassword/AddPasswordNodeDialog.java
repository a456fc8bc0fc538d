/*
 * Builds the settings dialog for a node that adds password and permission options to a file, then
 * moves values between its Swing components and an AddPasswordNodeSettings object. Most rows pair
 * a value component with an enable checkbox, and updateComponents makes each value editable only
 * while its checkbox is ticked. Saving copies every component into the shared nodeSettings,
 * validates it, then writes it to the settings store. Loading runs the other way: it reads the
 * store into nodeSettings, pushes each value into its component, and finishes by recomputing the
 * enabled states.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addpassword;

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
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Dialog pane with a single "Options" tab; all components are created once in the constructor and
 * reused across every load and save.
 */
class AddPasswordNodeDialog extends NodeDialogPane {

    /**
     * One settings instance shared by save and load as a staging area: save fills it from the
     * components before writing, and load fills it from the store before reading it back out.
     */
    private final AddPasswordNodeSettings nodeSettings = new AddPasswordNodeSettings();
    
    /**
     * File input row; it has no enable checkbox, so its value is always editable and always saved.
     */
    private FilePicker fileInput;
    /**
     * Each option below is a pair: the value component and a matching "...Enabled" checkbox that
     * decides whether the value can be edited; both halves are saved regardless of that state.
     */
    private JTextField ownerPassword;
    private JCheckBox ownerPasswordEnabled;
    private JTextField password;
    private JCheckBox passwordEnabled;
    /**
     * Integer spinner whose range and default come from the settings class constants.
     */
    private JSpinner keyLength;
    private JCheckBox keyLengthEnabled;
    /**
     * Value checkbox showing the text "true"; its selection is the option's boolean value,
     * separate from the enable checkbox in the middle column.
     */
    private JCheckBox preventAssembly;
    private JCheckBox preventAssemblyEnabled;
    private JCheckBox preventExtractContent;
    private JCheckBox preventExtractContentEnabled;
    private JCheckBox preventExtractForAccessibility;
    private JCheckBox preventExtractForAccessibilityEnabled;
    private JCheckBox preventFillInForm;
    private JCheckBox preventFillInFormEnabled;
    private JCheckBox preventModify;
    private JCheckBox preventModifyEnabled;
    private JCheckBox preventModifyAnnotations;
    private JCheckBox preventModifyAnnotationsEnabled;
    private JCheckBox preventPrinting;
    private JCheckBox preventPrintingEnabled;
    private JCheckBox preventPrintingFaithful;
    private JCheckBox preventPrintingFaithfulEnabled;
    /**
     * Holds ResponseMapper objects; only the selected mapper's identifier is saved.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Builds the form but does not call updateComponents, so every value component keeps Swing's
     * default enabled state until loadSettingsFrom runs.
     */
    AddPasswordNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a three-column grid: column 0 holds a right-aligned label, column 1 an enable
     * checkbox or empty placeholder, column 2 the value component stretched horizontally. A single
     * constraints object is reused for every add, which works because GridBagLayout copies the
     * constraints on each add; that is also why every row must reset gridx, weightx, fill and
     * anchor before use.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        // Adds a 10-pixel empty margin around the whole form.
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints constraints = new GridBagConstraints();
        // Gives every cell 2 pixels of padding on each side.
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;

        // file input
        constraints.gridx = 0;
        // weightx 0 keeps the label and checkbox columns at their preferred width, so extra
        // horizontal space goes only to column 2, where weightx is 1.
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // Empty label fills the enable column, since the file input has no enable toggle.
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, constraints);
        // Moves to the next row; each block ends this way so rows stack in the order they are
        // built.
        constraints.gridy++;

        // owner password
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton ownerPasswordLabel = new LabelButton("Owner Password:");
        panel.add(ownerPasswordLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        ownerPasswordEnabled = new JCheckBox();
        // A user click fires this listener, but a programmatic setSelected does not, so any code
        // that changes the checkbox directly must call updateComponents itself.
        ownerPasswordEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the enable checkbox and then refreshes the enabled states by
        // hand, because setSelected alone does not fire the checkbox's action listeners.
        ownerPasswordLabel.addActionListener(e -> {
            ownerPasswordEnabled.setSelected(!ownerPasswordEnabled.isSelected());
            updateComponents();
        });
        panel.add(ownerPasswordEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // 30 columns sets the preferred width; the horizontal fill can still widen the field.
        ownerPassword = new JTextField(30);
        panel.add(ownerPassword, constraints);
        constraints.gridy++;

        // password
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton passwordLabel = new LabelButton("Password:");
        panel.add(passwordLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        passwordEnabled = new JCheckBox();
        passwordEnabled.addActionListener(e -> updateComponents());
        passwordLabel.addActionListener(e -> {
            passwordEnabled.setSelected(!passwordEnabled.isSelected());
            updateComponents();
        });
        panel.add(passwordEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Plain text field, so the entered value is shown as typed and read with getText when
        // saving.
        password = new JTextField(30);
        panel.add(password, constraints);
        constraints.gridy++;

        // key length
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton keyLengthLabel = new LabelButton("Key Length:");
        panel.add(keyLengthLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        keyLengthEnabled = new JCheckBox();
        keyLengthEnabled.addActionListener(e -> updateComponents());
        keyLengthLabel.addActionListener(e -> {
            keyLengthEnabled.setSelected(!keyLengthEnabled.isSelected());
            updateComponents();
        });
        panel.add(keyLengthEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Step size 1; the number model rejects a default that is not between the minimum and
        // maximum when it is built, so the three constants must stay consistent.
        keyLength = new JSpinner(new SpinnerNumberModel(
                AddPasswordNodeSettings.KEY_LENGTH_DEFAULT_VALUE,
                AddPasswordNodeSettings.KEY_LENGTH_MINIMUM_VALUE,
                AddPasswordNodeSettings.KEY_LENGTH_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(keyLength, constraints);
        constraints.gridy++;

        // prevent assembly
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // Same pattern as the rows above: label toggles the enable checkbox, which controls the
        // value checkbox in column 2.
        LabelButton preventAssemblyLabel = new LabelButton("Prevent Assembly:");
        panel.add(preventAssemblyLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        preventAssemblyEnabled = new JCheckBox();
        preventAssemblyEnabled.addActionListener(e -> updateComponents());
        preventAssemblyLabel.addActionListener(e -> {
            preventAssemblyEnabled.setSelected(!preventAssemblyEnabled.isSelected());
            updateComponents();
        });
        panel.add(preventAssemblyEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The value checkbox starts unselected until loadSettingsFrom sets it from the stored
        // settings.
        preventAssembly = new JCheckBox("true");
        panel.add(preventAssembly, constraints);
        constraints.gridy++;

        // prevent extract content
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // Row for the extract-content option, using the same enable-checkbox pattern.
        LabelButton preventExtractContentLabel = new LabelButton("Prevent Extract Content:");
        panel.add(preventExtractContentLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        preventExtractContentEnabled = new JCheckBox();
        preventExtractContentEnabled.addActionListener(e -> updateComponents());
        preventExtractContentLabel.addActionListener(e -> {
            preventExtractContentEnabled.setSelected(!preventExtractContentEnabled.isSelected());
            updateComponents();
        });
        panel.add(preventExtractContentEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        preventExtractContent = new JCheckBox("true");
        panel.add(preventExtractContent, constraints);
        constraints.gridy++;

        // prevent extract for accessibility
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // Row for the accessibility-extract option; its longer label widens column 0 for every
        // row, since all labels share that column.
        LabelButton preventExtractForAccessibilityLabel = new LabelButton("Prevent Extract for Accessibility:");
        panel.add(preventExtractForAccessibilityLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        preventExtractForAccessibilityEnabled = new JCheckBox();
        preventExtractForAccessibilityEnabled.addActionListener(e -> updateComponents());
        preventExtractForAccessibilityLabel.addActionListener(e -> {
            preventExtractForAccessibilityEnabled.setSelected(!preventExtractForAccessibilityEnabled.isSelected());
            updateComponents();
        });
        panel.add(preventExtractForAccessibilityEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        preventExtractForAccessibility = new JCheckBox("true");
        panel.add(preventExtractForAccessibility, constraints);
        constraints.gridy++;

        // prevent fill in form
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // Row for the fill-in-form option.
        LabelButton preventFillInFormLabel = new LabelButton("Prevent Fill in Form:");
        panel.add(preventFillInFormLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        preventFillInFormEnabled = new JCheckBox();
        preventFillInFormEnabled.addActionListener(e -> updateComponents());
        preventFillInFormLabel.addActionListener(e -> {
            preventFillInFormEnabled.setSelected(!preventFillInFormEnabled.isSelected());
            updateComponents();
        });
        panel.add(preventFillInFormEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        preventFillInForm = new JCheckBox("true");
        panel.add(preventFillInForm, constraints);
        constraints.gridy++;

        // prevent modify
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // Row for the modify option.
        LabelButton preventModifyLabel = new LabelButton("Prevent Modify:");
        panel.add(preventModifyLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        preventModifyEnabled = new JCheckBox();
        preventModifyEnabled.addActionListener(e -> updateComponents());
        preventModifyLabel.addActionListener(e -> {
            preventModifyEnabled.setSelected(!preventModifyEnabled.isSelected());
            updateComponents();
        });
        panel.add(preventModifyEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        preventModify = new JCheckBox("true");
        panel.add(preventModify, constraints);
        constraints.gridy++;

        // prevent modify annotations
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // Row for the modify-annotations option.
        LabelButton preventModifyAnnotationsLabel = new LabelButton("Prevent Modify Annotations:");
        panel.add(preventModifyAnnotationsLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        preventModifyAnnotationsEnabled = new JCheckBox();
        preventModifyAnnotationsEnabled.addActionListener(e -> updateComponents());
        preventModifyAnnotationsLabel.addActionListener(e -> {
            preventModifyAnnotationsEnabled.setSelected(!preventModifyAnnotationsEnabled.isSelected());
            updateComponents();
        });
        panel.add(preventModifyAnnotationsEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        preventModifyAnnotations = new JCheckBox("true");
        panel.add(preventModifyAnnotations, constraints);
        constraints.gridy++;

        // prevent printing
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // Row for the printing option.
        LabelButton preventPrintingLabel = new LabelButton("Prevent Printing:");
        panel.add(preventPrintingLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        preventPrintingEnabled = new JCheckBox();
        preventPrintingEnabled.addActionListener(e -> updateComponents());
        preventPrintingLabel.addActionListener(e -> {
            preventPrintingEnabled.setSelected(!preventPrintingEnabled.isSelected());
            updateComponents();
        });
        panel.add(preventPrintingEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        preventPrinting = new JCheckBox("true");
        panel.add(preventPrinting, constraints);
        constraints.gridy++;

        // prevent printing faithful
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // Row for the faithful-printing option, the last row that has an enable checkbox.
        LabelButton preventPrintingFaithfulLabel = new LabelButton("Prevent Printing Faithful:");
        panel.add(preventPrintingFaithfulLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        preventPrintingFaithfulEnabled = new JCheckBox();
        preventPrintingFaithfulEnabled.addActionListener(e -> updateComponents());
        preventPrintingFaithfulLabel.addActionListener(e -> {
            preventPrintingFaithfulEnabled.setSelected(!preventPrintingFaithfulEnabled.isSelected());
            updateComponents();
        });
        panel.add(preventPrintingFaithfulEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        preventPrintingFaithful = new JCheckBox("true");
        panel.add(preventPrintingFaithful, constraints);
        constraints.gridy++;

        // result format
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // This label gets no listener because the result format has no enable checkbox to toggle.
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // Placeholder in the enable column, as in the file input row.
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Built from the mappers array, so the combo selects its first entry by default when the
        // array is not empty; that gives saveSettingsTo a selected item even before any load.
        resultFormat = new JComboBox<>(AddPasswordNodeSettings.MAPPERS);
        // The ResponseMapper renderer decides how each mapper is displayed in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;

        return panel;
    }
    
    /**
     * Syncs each value component's enabled state with its enable checkbox. It changes editability
     * only, since saveSettingsTo still reads the values of disabled components. The file input and
     * result format have no toggle and are never changed here.
     */
    private void updateComponents() {
        ownerPassword.setEnabled(ownerPasswordEnabled.isSelected());
        password.setEnabled(passwordEnabled.isSelected());
        keyLength.setEnabled(keyLengthEnabled.isSelected());
        preventAssembly.setEnabled(preventAssemblyEnabled.isSelected());
        preventExtractContent.setEnabled(preventExtractContentEnabled.isSelected());
        preventExtractForAccessibility.setEnabled(preventExtractForAccessibilityEnabled.isSelected());
        preventFillInForm.setEnabled(preventFillInFormEnabled.isSelected());
        preventModify.setEnabled(preventModifyEnabled.isSelected());
        preventModifyAnnotations.setEnabled(preventModifyAnnotationsEnabled.isSelected());
        preventPrinting.setEnabled(preventPrintingEnabled.isSelected());
        preventPrintingFaithful.setEnabled(preventPrintingFaithfulEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Copies every component into nodeSettings, with each value written next to its enable
        // flag, before anything reaches the store.
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.ownerPassword(ownerPassword.getText());
        nodeSettings.ownerPasswordEnabled(ownerPasswordEnabled.isSelected());
        nodeSettings.password(password.getText());
        nodeSettings.passwordEnabled(passwordEnabled.isSelected());
        // getValue returns an Object; the cast unboxes it to int.
        nodeSettings.keyLength((int) keyLength.getValue());
        nodeSettings.keyLengthEnabled(keyLengthEnabled.isSelected());
        nodeSettings.preventAssembly(preventAssembly.isSelected());
        nodeSettings.preventAssemblyEnabled(preventAssemblyEnabled.isSelected());
        nodeSettings.preventExtractContent(preventExtractContent.isSelected());
        nodeSettings.preventExtractContentEnabled(preventExtractContentEnabled.isSelected());
        nodeSettings.preventExtractForAccessibility(preventExtractForAccessibility.isSelected());
        nodeSettings.preventExtractForAccessibilityEnabled(preventExtractForAccessibilityEnabled.isSelected());
        nodeSettings.preventFillInForm(preventFillInForm.isSelected());
        nodeSettings.preventFillInFormEnabled(preventFillInFormEnabled.isSelected());
        nodeSettings.preventModify(preventModify.isSelected());
        nodeSettings.preventModifyEnabled(preventModifyEnabled.isSelected());
        nodeSettings.preventModifyAnnotations(preventModifyAnnotations.isSelected());
        nodeSettings.preventModifyAnnotationsEnabled(preventModifyAnnotationsEnabled.isSelected());
        nodeSettings.preventPrinting(preventPrinting.isSelected());
        nodeSettings.preventPrintingEnabled(preventPrintingEnabled.isSelected());
        nodeSettings.preventPrintingFaithful(preventPrintingFaithful.isSelected());
        nodeSettings.preventPrintingFaithfulEnabled(preventPrintingFaithfulEnabled.isSelected());
        // The selected item is cast back to ResponseMapper, and only its identifier is stored;
        // loadSettingsFrom turns it back into a mapper through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Runs after every field has been set, so validation sees the complete new state; if it
        // throws, the exception propagates and the store below is not written.
        nodeSettings.validateSettings();
        // Reached only after validation returns normally.
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Reads the store into the shared settings object first, so every getter below returns the
        // loaded values rather than values left from an earlier save.
        nodeSettings.loadSettingsFrom(settings);
        // The components are filled in the same field order that saveSettingsTo uses to read them.
        fileInput.setFile(nodeSettings.fileInput());
        ownerPassword.setText(nodeSettings.ownerPassword());
        ownerPasswordEnabled.setSelected(nodeSettings.ownerPasswordEnabled());
        password.setText(nodeSettings.password());
        passwordEnabled.setSelected(nodeSettings.passwordEnabled());
        // The loaded key length is set on the spinner directly.
        keyLength.setValue(nodeSettings.keyLength());
        keyLengthEnabled.setSelected(nodeSettings.keyLengthEnabled());
        // These setSelected calls do not fire the checkboxes' action listeners, so the enabled
        // states stay stale until the updateComponents call at the end.
        preventAssembly.setSelected(nodeSettings.preventAssembly());
        preventAssemblyEnabled.setSelected(nodeSettings.preventAssemblyEnabled());
        preventExtractContent.setSelected(nodeSettings.preventExtractContent());
        preventExtractContentEnabled.setSelected(nodeSettings.preventExtractContentEnabled());
        preventExtractForAccessibility.setSelected(nodeSettings.preventExtractForAccessibility());
        preventExtractForAccessibilityEnabled.setSelected(nodeSettings.preventExtractForAccessibilityEnabled());
        preventFillInForm.setSelected(nodeSettings.preventFillInForm());
        preventFillInFormEnabled.setSelected(nodeSettings.preventFillInFormEnabled());
        preventModify.setSelected(nodeSettings.preventModify());
        preventModifyEnabled.setSelected(nodeSettings.preventModifyEnabled());
        preventModifyAnnotations.setSelected(nodeSettings.preventModifyAnnotations());
        preventModifyAnnotationsEnabled.setSelected(nodeSettings.preventModifyAnnotationsEnabled());
        preventPrinting.setSelected(nodeSettings.preventPrinting());
        preventPrintingEnabled.setSelected(nodeSettings.preventPrintingEnabled());
        preventPrintingFaithful.setSelected(nodeSettings.preventPrintingFaithful());
        preventPrintingFaithfulEnabled.setSelected(nodeSettings.preventPrintingFaithfulEnabled());
        // For a non-editable combo, setSelectedItem selects only an item equal to one already in
        // the list; an unmatched mapper leaves the previous selection in place.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Must run after every enable checkbox has been set, because the programmatic setSelected
        // calls above did not trigger the listeners that normally keep the value components'
        // enabled states in step.
        updateComponents();
    }
}
