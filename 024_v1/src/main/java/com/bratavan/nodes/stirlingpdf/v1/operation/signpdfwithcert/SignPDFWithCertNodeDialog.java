/*
 * Builds the single "Options" tab of a KNIME node dialog that collects certificate-signing
 * parameters for a PDF and moves them to and from a SignPDFWithCertNodeSettings instance. The
 * constructor lays out one row per parameter, and most rows pair a value control with an enable
 * checkbox. loadSettingsFrom fills nodeSettings from the framework and pushes each value into its
 * control. saveSettingsTo pulls every control back into that same nodeSettings object, validates
 * it and writes it out. updateComponents keeps each value control's enabled state in step with its
 * checkbox and must run after any checkbox changes state.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.signpdfwithcert;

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
 * Dialog for the Stirling PDF Sign PDF With Cert Node.
 */
class SignPDFWithCertNodeDialog extends NodeDialogPane {

    /**
     * One instance shared by load and save: loadSettingsFrom reads the framework's settings into
     * it, and saveSettingsTo overwrites every field from the controls before validating and
     * writing it back.
     */
    private final SignPDFWithCertNodeSettings nodeSettings = new SignPDFWithCertNodeSettings();

    /**
     * The input file has no enable checkbox, so its row puts an empty label in the checkbox column
     * and updateComponents never disables it.
     */
    private FilePicker fileInput;

    /**
     * Each optional parameter below comes as a value control plus an "Enabled" checkbox; both the
     * value and the flag are saved, and the flag only greys out the control, it does not clear the
     * value.
     */
    private JComboBox<String> certType;
    private JCheckBox certTypeEnabled;
    private FilePicker privateKeyFile;
    private JCheckBox privateKeyFileEnabled;
    private FilePicker certFile;
    private JCheckBox certFileEnabled;
    private FilePicker p12File;
    private JCheckBox p12FileEnabled;
    private FilePicker jksFile;
    private JCheckBox jksFileEnabled;
    private JTextField password;
    private JCheckBox passwordEnabled;
    /**
     * Two checkboxes for one boolean parameter: showSignature carries the value,
     * showSignatureEnabled decides whether that value control is editable.
     */
    private JCheckBox showSignature;
    private JCheckBox showSignatureEnabled;
    private JTextField reason;
    private JCheckBox reasonEnabled;
    private JTextField location;
    private JCheckBox locationEnabled;
    private JTextField name;
    private JCheckBox nameEnabled;
    /**
     * Page number is edited in a spinner whose default, minimum and maximum come from the settings
     * constants, so the dialog cannot offer a value outside the range the settings class declares.
     */
    private JSpinner pageNumber;
    private JCheckBox pageNumberEnabled;
    private JCheckBox showLogo;
    private JCheckBox showLogoEnabled;

    /**
     * Holds ResponseMapper objects rather than strings; saveSettingsTo stores only the selected
     * mapper's identifier.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The whole panel is built here, so every control field is non-null before the framework first
     * calls loadSettingsFrom, which dereferences them.
     */
    SignPDFWithCertNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a three-column grid: column 0 holds the right-aligned label, column 1 the enable
     * checkbox or an empty placeholder, column 2 the input. One GridBagConstraints object is
     * reused for every cell, so each row resets gridx, weightx, fill and anchor; skipping a reset
     * would carry the previous cell's stretch or alignment into the next cell.
     */
    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        var constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, constraints);

        // The empty label fills column 1 so the file picker lands in column 2, aligned with the
        // inputs of the rows that do have a checkbox.
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        // Only column 2 gets weightx 1, so all extra width when the dialog grows goes to the
        // inputs while labels and checkboxes keep their preferred size.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, constraints);

        // Starts a new row; weightx and fill are reset because the previous cell was a stretched
        // input.
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var certTypeLabel = new LabelButton("Cert Type:");
        panel.add(certTypeLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // The checkbox and the label button both toggle the same flag; each path then calls
        // updateComponents so the value control follows.
        certTypeEnabled = new JCheckBox();
        certTypeEnabled.addActionListener(e -> updateComponents());
        // setSelected changes the checkbox programmatically, and Swing does not fire
        // ActionListeners for that, so updateComponents is called explicitly instead of relying on
        // the checkbox's own listener.
        certTypeLabel.addActionListener(e -> {
            certTypeEnabled.setSelected(!certTypeEnabled.isSelected());
            updateComponents();
        });
        panel.add(certTypeEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo starts enabled; it is only greyed out once loadSettingsFrom runs
        // updateComponents or the user unticks its checkbox.
        certType = new JComboBox<>(SignPDFWithCertNodeSettings.CERT_TYPE_VALUES);
        panel.add(certType, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var privateKeyFileLabel = new LabelButton("Private Key File:");
        panel.add(privateKeyFileLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        privateKeyFileEnabled = new JCheckBox();
        privateKeyFileEnabled.addActionListener(e -> updateComponents());
        privateKeyFileLabel.addActionListener(e -> {
            privateKeyFileEnabled.setSelected(!privateKeyFileEnabled.isSelected());
            updateComponents();
        });
        panel.add(privateKeyFileEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        privateKeyFile = new FilePicker();
        panel.add(privateKeyFile, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var certFileLabel = new LabelButton("Cert File:");
        panel.add(certFileLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        certFileEnabled = new JCheckBox();
        certFileEnabled.addActionListener(e -> updateComponents());
        certFileLabel.addActionListener(e -> {
            certFileEnabled.setSelected(!certFileEnabled.isSelected());
            updateComponents();
        });
        panel.add(certFileEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        certFile = new FilePicker();
        panel.add(certFile, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var p12FileLabel = new LabelButton("P12file:");
        panel.add(p12FileLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        p12FileEnabled = new JCheckBox();
        p12FileEnabled.addActionListener(e -> updateComponents());
        p12FileLabel.addActionListener(e -> {
            p12FileEnabled.setSelected(!p12FileEnabled.isSelected());
            updateComponents();
        });
        panel.add(p12FileEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        p12File = new FilePicker();
        panel.add(p12File, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var jksFileLabel = new LabelButton("Jks File:");
        panel.add(jksFileLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        jksFileEnabled = new JCheckBox();
        jksFileEnabled.addActionListener(e -> updateComponents());
        jksFileLabel.addActionListener(e -> {
            jksFileEnabled.setSelected(!jksFileEnabled.isSelected());
            updateComponents();
        });
        panel.add(jksFileEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        jksFile = new FilePicker();
        panel.add(jksFile, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var passwordLabel = new LabelButton("Password:");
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
        // A plain JTextField with a 30-column width hint; getText returns the typed string and it
        // is saved exactly as entered.
        password = new JTextField(30);
        panel.add(password, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var showSignatureLabel = new LabelButton("Show Signature:");
        panel.add(showSignatureLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        showSignatureEnabled = new JCheckBox();
        showSignatureEnabled.addActionListener(e -> updateComponents());
        showSignatureLabel.addActionListener(e -> {
            showSignatureEnabled.setSelected(!showSignatureEnabled.isSelected());
            updateComponents();
        });
        panel.add(showSignatureEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The caption "true" labels the value box: ticked saves true, unticked saves false,
        // independent of whether the row is enabled.
        showSignature = new JCheckBox("true");
        panel.add(showSignature, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var reasonLabel = new LabelButton("Reason:");
        panel.add(reasonLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        reasonEnabled = new JCheckBox();
        reasonEnabled.addActionListener(e -> updateComponents());
        reasonLabel.addActionListener(e -> {
            reasonEnabled.setSelected(!reasonEnabled.isSelected());
            updateComponents();
        });
        panel.add(reasonEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        reason = new JTextField(30);
        panel.add(reason, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var locationLabel = new LabelButton("Location:");
        panel.add(locationLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        locationEnabled = new JCheckBox();
        locationEnabled.addActionListener(e -> updateComponents());
        locationLabel.addActionListener(e -> {
            locationEnabled.setSelected(!locationEnabled.isSelected());
            updateComponents();
        });
        panel.add(locationEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        location = new JTextField(30);
        panel.add(location, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var nameLabel = new LabelButton("Name:");
        panel.add(nameLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        nameEnabled = new JCheckBox();
        nameEnabled.addActionListener(e -> updateComponents());
        nameLabel.addActionListener(e -> {
            nameEnabled.setSelected(!nameEnabled.isSelected());
            updateComponents();
        });
        panel.add(nameEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        name = new JTextField(30);
        panel.add(name, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var pageNumberLabel = new LabelButton("Page Number:");
        panel.add(pageNumberLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        pageNumberEnabled = new JCheckBox();
        pageNumberEnabled.addActionListener(e -> updateComponents());
        pageNumberLabel.addActionListener(e -> {
            pageNumberEnabled.setSelected(!pageNumberEnabled.isSelected());
            updateComponents();
        });
        panel.add(pageNumberEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Step is 1, so the arrows move one page at a time; saveSettingsTo casts the model value
        // to int, which relies on the model holding Integer values.
        pageNumber = new JSpinner(new SpinnerNumberModel(SignPDFWithCertNodeSettings.PAGE_NUMBER_DEFAULT_VALUE,
            SignPDFWithCertNodeSettings.PAGE_NUMBER_MINIMUM_VALUE,
            SignPDFWithCertNodeSettings.PAGE_NUMBER_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(pageNumber, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var showLogoLabel = new LabelButton("Show Logo:");
        panel.add(showLogoLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        showLogoEnabled = new JCheckBox();
        showLogoEnabled.addActionListener(e -> updateComponents());
        showLogoLabel.addActionListener(e -> {
            showLogoEnabled.setSelected(!showLogoEnabled.isSelected());
            updateComponents();
        });
        panel.add(showLogoEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        showLogo = new JCheckBox("true");
        panel.add(showLogo, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // Result format is always active: it has no enable checkbox, and updateComponents never
        // touches it.
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(
            SignPDFWithCertNodeSettings.MAPPERS);
        // The custom renderer controls how each ResponseMapper appears in the list, since the
        // items are objects rather than display strings.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    /**
     * Sets each value control's enabled state from its checkbox, for example an unticked
     * reasonEnabled greys out the reason field. fileInput and resultFormat are left out, so they
     * stay editable. Called from every toggle listener and at the end of loadSettingsFrom.
     */
    private void updateComponents() {
        certType.setEnabled(certTypeEnabled.isSelected());
        privateKeyFile.setEnabled(privateKeyFileEnabled.isSelected());
        certFile.setEnabled(certFileEnabled.isSelected());
        p12File.setEnabled(p12FileEnabled.isSelected());
        jksFile.setEnabled(jksFileEnabled.isSelected());
        password.setEnabled(passwordEnabled.isSelected());
        showSignature.setEnabled(showSignatureEnabled.isSelected());
        reason.setEnabled(reasonEnabled.isSelected());
        location.setEnabled(locationEnabled.isSelected());
        name.setEnabled(nameEnabled.isSelected());
        pageNumber.setEnabled(pageNumberEnabled.isSelected());
        showLogo.setEnabled(showLogoEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Every control is copied into nodeSettings before validation, so validateSettings judges
        // the dialog's current state rather than the last loaded one.
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.certType((String) certType.getSelectedItem());
        nodeSettings.certTypeEnabled(certTypeEnabled.isSelected());
        nodeSettings.privateKeyFile(privateKeyFile.getFile());
        nodeSettings.privateKeyFileEnabled(privateKeyFileEnabled.isSelected());
        nodeSettings.certFile(certFile.getFile());
        nodeSettings.certFileEnabled(certFileEnabled.isSelected());
        nodeSettings.p12File(p12File.getFile());
        nodeSettings.p12FileEnabled(p12FileEnabled.isSelected());
        nodeSettings.jksFile(jksFile.getFile());
        nodeSettings.jksFileEnabled(jksFileEnabled.isSelected());
        // The password text is stored even when passwordEnabled is unticked; the flag saved on the
        // next line records whether it applies.
        nodeSettings.password(password.getText());
        nodeSettings.passwordEnabled(passwordEnabled.isSelected());
        // Values of disabled rows are still saved, so re-enabling a row later restores what was
        // entered before.
        nodeSettings.showSignature(showSignature.isSelected());
        nodeSettings.showSignatureEnabled(showSignatureEnabled.isSelected());
        nodeSettings.reason(reason.getText());
        nodeSettings.reasonEnabled(reasonEnabled.isSelected());
        nodeSettings.location(location.getText());
        nodeSettings.locationEnabled(locationEnabled.isSelected());
        nodeSettings.name(name.getText());
        nodeSettings.nameEnabled(nameEnabled.isSelected());
        // The spinner value is unboxed to int here; this cast is why the spinner's model must hold
        // Integers.
        nodeSettings.pageNumber((int) pageNumber.getValue());
        nodeSettings.pageNumberEnabled(pageNumberEnabled.isSelected());
        nodeSettings.showLogo(showLogo.isSelected());
        nodeSettings.showLogoEnabled(showLogoEnabled.isSelected());
        // Looks up the mapper at the selected index and saves its identifier string;
        // loadSettingsFrom turns it back into a mapper through getResponseMapper.
        nodeSettings.resultFormat(resultFormat.getItemAt(resultFormat.getSelectedIndex()).identifier());
        // If validation throws InvalidSettingsException, the write on the next line is skipped and
        // the framework gets nothing from this save.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // nodeSettings must be filled first, because every following line reads the freshly loaded
        // values from it.
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        // Selection matches by equality against CERT_TYPE_VALUES; for this non-editable combo, a
        // stored value not in that list leaves the current selection unchanged.
        certType.setSelectedItem(nodeSettings.certType());
        // Restoring the flag with setSelected fires no ActionListener, so the control's enabled
        // state stays stale until updateComponents runs at the end.
        certTypeEnabled.setSelected(nodeSettings.certTypeEnabled());
        privateKeyFile.setFile(nodeSettings.privateKeyFile());
        privateKeyFileEnabled.setSelected(nodeSettings.privateKeyFileEnabled());
        certFile.setFile(nodeSettings.certFile());
        certFileEnabled.setSelected(nodeSettings.certFileEnabled());
        p12File.setFile(nodeSettings.p12File());
        p12FileEnabled.setSelected(nodeSettings.p12FileEnabled());
        jksFile.setFile(nodeSettings.jksFile());
        jksFileEnabled.setSelected(nodeSettings.jksFileEnabled());
        password.setText(nodeSettings.password());
        passwordEnabled.setSelected(nodeSettings.passwordEnabled());
        showSignature.setSelected(nodeSettings.showSignature());
        showSignatureEnabled.setSelected(nodeSettings.showSignatureEnabled());
        reason.setText(nodeSettings.reason());
        reasonEnabled.setSelected(nodeSettings.reasonEnabled());
        location.setText(nodeSettings.location());
        locationEnabled.setSelected(nodeSettings.locationEnabled());
        name.setText(nodeSettings.name());
        nameEnabled.setSelected(nodeSettings.nameEnabled());
        // The loaded page number goes straight into the spinner's model.
        pageNumber.setValue(nodeSettings.pageNumber());
        pageNumberEnabled.setSelected(nodeSettings.pageNumberEnabled());
        showLogo.setSelected(nodeSettings.showLogo());
        showLogoEnabled.setSelected(nodeSettings.showLogoEnabled());
        // The mapper from the settings is selected by equality with the entries of MAPPERS, the
        // same list the combo was built from.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs last so every value control's enabled state matches the checkbox flags just
        // restored, since none of the setSelected calls above triggered it.
        updateComponents();
    }
}
