/*
 * Builds the Options tab for configuring an image-edit request and moves values between its Swing
 * widgets and a CreateImageEditNodeSettings instance. Each row holds a label button, then either a
 * checkbox or an empty placeholder, then an editor. Image, prompt and result format have no
 * checkbox; each other field's checkbox decides whether its editor is enabled. Clicking a row's
 * label flips that checkbox too, and both paths call updateComponents to resync enablement.
 * loadSettingsFrom fills the widgets from stored settings and ends with updateComponents, while
 * saveSettingsTo copies the widgets back, validates and writes them.
 */
package com.bratavan.nodes.openai.v1.operation.createimageedit;

import com.bratavan.nodes.openai.v1.FilePicker;
import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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
 * node dialog for the "CreateImageEdit" node.
 */
class CreateImageEditNodeDialog extends NodeDialogPane {

  /**
   * Staging copy of the settings: loadSettingsFrom reads into it before filling the widgets, and
   * saveSettingsTo fills it from the widgets before validating and writing it out.
   */
  private final CreateImageEditNodeSettings nodeSettings = new CreateImageEditNodeSettings();

  /**
   * The image and prompt rows have no enable checkbox, so their values are stored without a flag.
   */
  private FilePicker image;

  private JTextField prompt;
  /**
   * Each optional value is paired with the checkbox that follows it; the checkbox is saved as its
   * own flag and also decides whether this editor accepts input.
   */
  private FilePicker mask;
  private JCheckBox maskEnabled;
  private JTextField model;
  private JCheckBox modelEnabled;
  private JSpinner n;
  private JCheckBox nEnabled;
  private JComboBox<String> size;
  private JCheckBox sizeEnabled;
  private JComboBox<String> responseFormat;
  private JCheckBox responseFormatEnabled;
  private JTextField user;
  private JCheckBox userEnabled;
  /**
   * Holds the mapper objects themselves; only the chosen mapper's identifier is saved, and loading
   * maps it back through getResponseMapper.
   */
  private JComboBox<ResponseMapper> resultFormat;

  /**
   * New dialog pane for configuring the node. The dialog created here will show up when double
   * clicking on a node in KNIME Analytics Platform.
   */
  CreateImageEditNodeDialog() {
    /* Options */
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out eight rows on a GridBagLayout with one shared constraints object; each row resets
   * gridx to 0 and advances gridy, and columns 0 and 1 keep weightx 0 so only the editor column at
   * position 2 absorbs extra width.
   */
  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton imageLabel = new LabelButton("Image:");
    panel.add(imageLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty label fills the checkbox column so the image picker lines up under the editors of
    // the optional rows.
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.image = new FilePicker();
    panel.add(this.image, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton promptLabel = new LabelButton("Prompt:");
    panel.add(promptLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.prompt = new JTextField(30);
    panel.add(this.prompt, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton maskLabel = new LabelButton("Mask:");
    panel.add(maskLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    this.maskEnabled = new JCheckBox();
    // Toggling the box directly only needs to resync enablement.
    this.maskEnabled.addActionListener(e -> {
      updateComponents();
    });
    // The label acts as a larger click target: it flips the checkbox by hand and then resyncs
    // explicitly, because setSelected fires no action event and so would not reach the checkbox's
    // own listener.
    maskLabel.addActionListener(e -> {
      this.maskEnabled.setSelected(!this.maskEnabled.isSelected());
      updateComponents();
    });
    panel.add(this.maskEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.mask = new FilePicker();
    panel.add(this.mask, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton modelLabel = new LabelButton("Model:");
    panel.add(modelLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    this.modelEnabled = new JCheckBox();
    this.modelEnabled.addActionListener(e -> {
      updateComponents();
    });
    modelLabel.addActionListener(e -> {
      this.modelEnabled.setSelected(!this.modelEnabled.isSelected());
      updateComponents();
    });
    panel.add(this.modelEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.model = new JTextField(30);
    panel.add(this.model, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton nLabel = new LabelButton("N:");
    panel.add(nLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    this.nEnabled = new JCheckBox();
    this.nEnabled.addActionListener(e -> {
      updateComponents();
    });
    nLabel.addActionListener(e -> {
      this.nEnabled.setSelected(!this.nEnabled.isSelected());
      updateComponents();
    });
    panel.add(this.nEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Default and bounds come from the settings constants with a step of 1, so the arrows stay
    // between N_MINIMUM_VALUE and N_MAXIMUM_VALUE.
    this.n = new JSpinner(new SpinnerNumberModel(CreateImageEditNodeSettings.N_DEFAULT_VALUE,
        CreateImageEditNodeSettings.N_MINIMUM_VALUE, CreateImageEditNodeSettings.N_MAXIMUM_VALUE,
        Integer.valueOf(1)));
    panel.add(this.n, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton sizeLabel = new LabelButton("Size:");
    panel.add(sizeLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    this.sizeEnabled = new JCheckBox();
    this.sizeEnabled.addActionListener(e -> {
      updateComponents();
    });
    sizeLabel.addActionListener(e -> {
      this.sizeEnabled.setSelected(!this.sizeEnabled.isSelected());
      updateComponents();
    });
    panel.add(this.sizeEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Offers only the fixed SIZE_VALUES strings, and the combo is not editable, so the saved size
    // is one of them.
    this.size = new JComboBox<String>(CreateImageEditNodeSettings.SIZE_VALUES);
    panel.add(this.size, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton responseFormatLabel = new LabelButton("Response Format:");
    panel.add(responseFormatLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    this.responseFormatEnabled = new JCheckBox();
    this.responseFormatEnabled.addActionListener(e -> {
      updateComponents();
    });
    responseFormatLabel.addActionListener(e -> {
      this.responseFormatEnabled.setSelected(!this.responseFormatEnabled.isSelected());
      updateComponents();
    });
    panel.add(this.responseFormatEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.responseFormat = new JComboBox<String>(CreateImageEditNodeSettings.RESPONSE_FORMAT_VALUES);
    panel.add(this.responseFormat, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton userLabel = new LabelButton("User:");
    panel.add(userLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    this.userEnabled = new JCheckBox();
    this.userEnabled.addActionListener(e -> {
      updateComponents();
    });
    userLabel.addActionListener(e -> {
      this.userEnabled.setSelected(!this.userEnabled.isSelected());
      updateComponents();
    });
    panel.add(this.userEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.user = new JTextField(30);
    panel.add(this.user, c);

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
    this.resultFormat = new JComboBox<ResponseMapper>(CreateImageEditNodeSettings.MAPPERS);
    // The custom renderer decides how each mapper appears in the list, since the items are objects
    // rather than strings.
    this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(this.resultFormat, c);

    c.gridy++;
    return panel;
  }

  /**
   * Enables each optional editor only while its checkbox is ticked; a disabled editor keeps its
   * value, which is still saved next to the false flag.
   */
  private void updateComponents() {

    this.mask.setEnabled(this.maskEnabled.isSelected());

    this.model.setEnabled(this.modelEnabled.isSelected());

    this.n.setEnabled(this.nEnabled.isSelected());

    this.size.setEnabled(this.sizeEnabled.isSelected());

    this.responseFormat.setEnabled(this.responseFormatEnabled.isSelected());

    this.user.setEnabled(this.userEnabled.isSelected());

  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    // Copies every widget into the staging settings, including the values of unticked optional
    // fields, so their contents survive a reopen of the dialog.
    this.nodeSettings.image(this.image.getFile());
    this.nodeSettings.prompt(this.prompt.getText());
    this.nodeSettings.mask(this.mask.getFile());
    this.nodeSettings.maskEnabled(this.maskEnabled.isSelected());
    this.nodeSettings.model(this.model.getText());
    this.nodeSettings.modelEnabled(this.modelEnabled.isSelected());
    this.nodeSettings.n((int) this.n.getValue());
    this.nodeSettings.nEnabled(this.nEnabled.isSelected());
    this.nodeSettings.size((String) this.size.getSelectedItem());
    this.nodeSettings.sizeEnabled(this.sizeEnabled.isSelected());
    this.nodeSettings.responseFormat((String) this.responseFormat.getSelectedItem());
    this.nodeSettings.responseFormatEnabled(this.responseFormatEnabled.isSelected());
    this.nodeSettings.user(this.user.getText());
    this.nodeSettings.userEnabled(this.userEnabled.isSelected());

    // Stores the selected mapper's identifier rather than the object itself.
    this.nodeSettings
        .resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

    /* Save Settings */
    this.nodeSettings.validateSettings();
    // This write is reached only if validateSettings did not throw; an InvalidSettingsException
    // there propagates to the caller and nothing is written.
    this.nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    // Settings are loaded into the staging object first, then each widget is filled from its
    // getters.
    this.nodeSettings.loadSettingsFrom(settings);
    this.image.setFile(this.nodeSettings.image());
    this.prompt.setText(this.nodeSettings.prompt());
    this.mask.setFile(this.nodeSettings.mask());
    this.maskEnabled.setSelected(this.nodeSettings.maskEnabled());
    this.model.setText(this.nodeSettings.model());
    this.modelEnabled.setSelected(this.nodeSettings.modelEnabled());
    this.n.setValue(this.nodeSettings.n());
    this.nEnabled.setSelected(this.nodeSettings.nEnabled());
    // On these non-editable combos, setSelectedItem leaves the current selection unchanged when
    // the stored value is not one of the listed items.
    this.size.setSelectedItem(this.nodeSettings.size());
    this.sizeEnabled.setSelected(this.nodeSettings.sizeEnabled());
    this.responseFormat.setSelectedItem(this.nodeSettings.responseFormat());
    this.responseFormatEnabled.setSelected(this.nodeSettings.responseFormatEnabled());
    this.user.setText(this.nodeSettings.user());
    this.userEnabled.setSelected(this.nodeSettings.userEnabled());
    // The selection only changes if the mapper returned by getResponseMapper equals an entry of
    // MAPPERS.
    this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
    // setSelected fired no action listeners above, so enablement is resynced once, after all flags
    // are loaded.
    updateComponents();
  }
}
